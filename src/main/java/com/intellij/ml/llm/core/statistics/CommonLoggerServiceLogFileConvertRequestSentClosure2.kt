/*
 * Builds the fuller event fields for a sent file-conversion request: parameters extracted from the
 * chat body, followed by the source and target language classes.
 */
package com.intellij.ml.llm.core.statistics

import ai.grazie.model.llm.chat.v5.LLMChat

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogFileConvertRequestSentClosure2(
  private val body: LLMChat,
  private val fileLanguage: PasteConvertLanguage,
  private val targetLanguage: PasteConvertLanguage,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = buildList {
    addAll(LLMEventLogger.extractChatRequestParameters(null, body))
    // The language pairs are appended after the chat parameters, so the list always ends with
    // these two entries.
    addAll(
      arrayListOf(
        FILE_LANG.with(fileLanguage.javaClass),
        TARGET_LANG.with(targetLanguage.javaClass),
      ),
    )
  }
}
