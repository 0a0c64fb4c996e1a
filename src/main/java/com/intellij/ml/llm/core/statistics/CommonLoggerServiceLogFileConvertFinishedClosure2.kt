/*
 * Builds the full event fields for a finished file conversion: the source and target language
 * classes, the complete file text and the model response, as four pairs in fixed order.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.statistics.llmc.RESPONSE
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogFileConvertFinishedClosure2(
  private val fileLanguage: PasteConvertLanguage,
  private val targetLanguage: PasteConvertLanguage,
  private val fileText: String,
  private val response: String,
) : () -> List<EventPair<*>> {
  /**
   * Languages are logged by their runtime class rather than by instance.
   */
  override fun invoke(): List<EventPair<*>> = arrayListOf(
    FILE_LANG.with(fileLanguage.javaClass),
    TARGET_LANG.with(targetLanguage.javaClass),
    FILE_TEXT.with(fileText),
    RESPONSE.with(response),
  )
}
