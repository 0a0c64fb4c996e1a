/*
 * A mock chat action whose message, when served, streams the chunks of
 * GrazieApiClientMock.mockResponse into the answer. MockMessageHandler reaches serveAnswer by
 * looking the message up under the answer's uid.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.ml.llm.core.chat.messages.impl.SimpleCompletableMessage
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.grazieAPI.GrazieApiClientMock
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * A mock action that answers with the response of [GrazieApiClientMock] instead of the Grazie API.
 */
class MockMessageAction : AIAssistantMockMessageAction("Mock Message") {

  internal class MyMockMessage(chat: ChatSession) : MockUserMessage(chat, "Mock Message") {
    override suspend fun serveAnswer(answer: SimpleCompletableMessage) {
      // onEach appends each chunk in the order it arrives. collect drives the flow and suspends
      // until it ends, so serveAnswer returns only once the whole mock response is in the answer.
      GrazieApiClientMock.mockResponse()
        .onEach {
          answer.appendText(it)
        }.collect()
    }
  }

  override suspend fun createMessage(chat: ChatSession): MockUserMessage = MyMockMessage(chat)
}
