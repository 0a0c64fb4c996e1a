/*
 * Mock action whose message makes the answer fail with a too-many-requests HTTP error, so the
 * chat's handling of an overloaded assistant can be exercised.
 */
package com.intellij.ml.llm.core.chat.actions

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.ml.llm.core.chat.messages.impl.SimpleCompletableMessage
import com.intellij.ml.llm.core.chat.session.ChatSession

class AssistantOverloadedResponse : AIAssistantMockMessageAction("Assistant Is Overloaded Response") {

  private class AssistantOverloadedMockMessage(
    chat: ChatSession
  ) : MockUserMessage(chat, "Assistant Is Overloaded Response") {
    /**
     * Throws instead of completing the answer, so no answer content is ever produced.
     */
    override suspend fun serveAnswer(answer: SimpleCompletableMessage) {
      throw HTTPStatusException.TooManyRequests()
    }
  }

  override suspend fun createMessage(chat: ChatSession): MockUserMessage {
    return AssistantOverloadedMockMessage(chat)
  }
}
