/*
 * Supplies the reduced field set for a finished paste conversion: both language classes and the
 * snippet's length in place of its text, as serializable pairs.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

import java.io.Serializable

internal class CommonLoggerServiceLogPasteConvertFinishedFusDataSupplierClosure(
  private val pastedLanguage: PasteConvertLanguage,
  private val fileLanguage: PasteConvertLanguage,
  private val snippet: String,
) : () -> ArrayList<EventPair<out Serializable>> {
  /**
   * Pasted language comes first here; for example, an 80-character snippet is reported only as
   * length 80.
   */
  override fun invoke(): ArrayList<EventPair<out Serializable>> = arrayListOf(
    PASTED_SNIPPET_LANG.with(pastedLanguage.javaClass),
    FILE_LANG.with(fileLanguage.javaClass),
    PASTED_SNIPPET_LENGTH.with(snippet.length),
  )
}
