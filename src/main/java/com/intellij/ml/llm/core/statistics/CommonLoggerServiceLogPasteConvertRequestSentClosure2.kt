/*
 * Builds the fields for a paste-convert request that carries a chat body: the chat request
 * parameters taken from the body come first, and the runtime classes of the file language and the
 * pasted language follow them.
 */
package com.intellij.ml.llm.core.statistics

import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogPasteConvertRequestSentClosure2(
  private val body: LLMChat,
  private val fileLanguage: PasteConvertLanguage,
  private val pastedLanguage: PasteConvertLanguage
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> {
    val data = mutableListOf<EventPair<*>>()

    // Null is passed as the first argument, while the completion closure passes a profile ID
    // there; the pairs extracted here lead the list.
    data.addAll(LLMEventLogger.extractChatRequestParameters(null, body))

    // The two language pairs are always appended after the extracted parameters, so their position
    // depends on how many parameters the body yields.
    data.addAll(arrayListOf(
      FILE_LANG.with(fileLanguage::class.java),
      PASTED_SNIPPET_LANG.with(pastedLanguage::class.java)
    ))

    return data
  }

}
