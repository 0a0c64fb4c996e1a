/*
 * Extracts the chat request parameters from an untyped request body for a completion request
 * event. It always passes the fixed chatGPT chat profile ID from OpenAIProfileIDs as the first
 * argument.
 */
package com.intellij.ml.llm.core.statistics

import ai.grazie.model.llm.profile.OpenAIProfileIDs
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger

internal class CommonLoggerServiceLogSendCompletionRequestClosure (
  private val body: Any,
) : () -> List<EventPair<*>> {
    override fun invoke(): List<EventPair<*>> {
        return LLMEventLogger.extractChatRequestParameters(
          OpenAIProfileIDs.Chat.chatGPT.id,
          body
        )
    }

}
