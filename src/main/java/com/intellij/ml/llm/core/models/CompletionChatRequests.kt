package com.intellij.ml.llm.core.models

import ai.grazie.model.llm.chat.LLMChatRole
import com.intellij.ml.llm.core.COMPLETION_INTENTION_PROMPT_ID
import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.ml.llm.core.models.openai.AiChatMessage
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.ml.llm.core.models.requestResponse.LLMResponseChoice
import com.intellij.ml.llm.core.models.requestResponse.LLMStreamingRequestConsumer
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.takeWhile

/**
 * Sends [userMessage] (after [systemPrompt] when it is not empty) and passes the streamed answer to [consumer] piece by
 * piece, until the consumer declines a piece or finishes; the consumer is finished when the stream ends.
 * No answer (the service refused the request) passes nothing.
 */
suspend fun sendCompletionChatRequest(project: Project,
                                      userMessage: AiChatMessage,
                                      systemPrompt: String,
                                      consumer: LLMStreamingRequestConsumer) {
  val messages = listOfNotNull(if (systemPrompt.isEmpty()) null else AiChatMessage(LLMChatRole.System, FormattedString(systemPrompt)), userMessage)
  val flow = sendGrazieChatRequest(project, COMPLETION_INTENTION_PROMPT_ID, messages.toGrazieChat()) ?: return
  flow.takeWhile { !consumer.isFinished && consumer.run(LLMResponseChoice(it.content)) }.collect {}
  consumer.finish(true)
}
