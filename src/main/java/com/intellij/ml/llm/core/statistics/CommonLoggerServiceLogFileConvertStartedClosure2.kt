/*
 * Builds the started-conversion event fields with the full file text instead of its length,
 * alongside the source and target language classes, in that order.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogFileConvertStartedClosure2(
  private val fileLanguage: PasteConvertLanguage,
  private val targetLanguage: PasteConvertLanguage,
  private val fileText: String,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = listOf(
    FILE_LANG.with(fileLanguage.javaClass),
    TARGET_LANG.with(targetLanguage.javaClass),
    FILE_TEXT.with(fileText),
  )
}
