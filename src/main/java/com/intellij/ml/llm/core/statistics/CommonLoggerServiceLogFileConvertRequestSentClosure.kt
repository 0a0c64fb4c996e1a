/*
 * Builds the event fields for a sent file-conversion request, carrying only the source and target
 * language classes, with no text or response at this stage.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogFileConvertRequestSentClosure(
  private val fileLanguage: PasteConvertLanguage,
  private val targetLanguage: PasteConvertLanguage,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = listOf(
    FILE_LANG.with(fileLanguage.javaClass),
    TARGET_LANG.with(targetLanguage.javaClass),
  )
}
