/*
 * Builds the full event fields for a finished paste conversion: the file's language class, the
 * pasted snippet's language class, the snippet text itself and the model response, as four pairs.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.statistics.llmc.RESPONSE
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogPasteConvertFinishedClosure2(
  private val fileLanguage: PasteConvertLanguage,
  private val pastedLanguage: PasteConvertLanguage,
  private val snippet: String,
  private val response: String,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = arrayListOf(
    FILE_LANG.with(fileLanguage.javaClass),
    PASTED_SNIPPET_LANG.with(pastedLanguage.javaClass),
    PASTED_SNIPPET.with(snippet),
    RESPONSE.with(response),
  )
}
