package com.intellij.ml.llm.core.chat.services

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.utils.attributes.Attributes
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCall
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * Sends the chat requests of a project's sessions to the AI service.
 */
@Service(Service.Level.PROJECT)
class AIRequestService(val project: Project) {
  /**
   * Streams the answer to [messages] of [chatSession] to [consumer]; [executedFunctionCalls] are the
   * calls already answered in this turn.
   */
  suspend fun sendMessage(
    chatSession: ChatSession,
    messages: List<ChatMessage>,
    additionalAttributes: Attributes,
    executedFunctionCalls: List<FunctionCall>,
    consumer: suspend (LLMStreamData) -> Unit,
  ) = sendMessageRequest(chatSession, messages, executedFunctionCalls, additionalAttributes, consumer)
}
