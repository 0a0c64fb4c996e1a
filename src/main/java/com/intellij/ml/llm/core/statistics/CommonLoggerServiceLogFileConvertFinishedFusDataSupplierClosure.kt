/*
 * Supplies the reduced field set for a finished file conversion: both language classes and only
 * the file text's length rather than its content, as serializable pairs.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

import java.io.Serializable

internal class CommonLoggerServiceLogFileConvertFinishedFusDataSupplierClosure(
  private val targetLanguage: PasteConvertLanguage,
  private val fileLanguage: PasteConvertLanguage,
  private val fileText: String,
) : () -> ArrayList<EventPair<out Serializable>> {
  /**
   * Target language comes before file language here; a 1200-character file yields a length field
   * of 1200, never the text itself.
   */
  override fun invoke(): ArrayList<EventPair<out Serializable>> = arrayListOf(
    TARGET_LANG.with(targetLanguage.javaClass),
    FILE_LANG.with(fileLanguage.javaClass),
    FILE_TEXT_LENGTH.with(fileText.length),
  )
}
