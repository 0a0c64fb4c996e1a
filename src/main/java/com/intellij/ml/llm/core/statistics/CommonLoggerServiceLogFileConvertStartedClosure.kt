/*
 * Builds the event fields for a started file conversion: source and target language classes plus
 * the file text length, so a 500-character file logs 500 instead of its text.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogFileConvertStartedClosure(
  private val fileLanguage: PasteConvertLanguage,
  private val targetLanguage: PasteConvertLanguage,
  private val fileText: String,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = listOf(
    FILE_LANG.with(fileLanguage.javaClass),
    TARGET_LANG.with(targetLanguage.javaClass),
    FILE_TEXT_LENGTH.with(fileText.length),
  )
}
