/*
 * A mock chat action whose message fails while being served by throwing an HTTP 400 exception with
 * a body that is not well-formed JSON, so no answer text is ever written.
 */
package com.intellij.ml.llm.core.chat.actions

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.ml.llm.core.chat.messages.impl.SimpleCompletableMessage
import com.intellij.ml.llm.core.chat.session.ChatSession

class MalformedGrazieResponse :
  AIAssistantMockMessageAction("Malformed Grazie Response") {

  internal class MalformedMockMessage(chat: ChatSession) : MockUserMessage(chat, "Malformed Grazie Response") {
    override suspend fun serveAnswer(answer: SimpleCompletableMessage) {
      // Thrown before anything is appended, so the exception leaves
      // MockMessageHandler.serveAnswerMessage and goes to its caller, and the answer stays empty.
      throw HTTPStatusException.BadRequest("{foobar:buz}")
    }
  }

  override suspend fun createMessage(chat: ChatSession): MockUserMessage = MalformedMockMessage(chat)

}
