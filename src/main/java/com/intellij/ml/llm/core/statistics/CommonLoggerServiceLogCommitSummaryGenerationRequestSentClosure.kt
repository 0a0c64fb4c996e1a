/*
 * Callable that derives event fields from a chat request by delegating to
 * LLMEventLogger.extractChatRequestParameters.
 */
package com.intellij.ml.llm.core.statistics

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger

internal class CommonLoggerServiceLogCommitSummaryGenerationRequestSentClosure(private val profile: LLMProfileID, private val body: LLMChat) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    // Passes the profile's id, not the profile, together with the full chat body.
    return LLMEventLogger.extractChatRequestParameters(profile.id, body)
  }
}
