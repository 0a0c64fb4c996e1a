/*
 * Sends mock user messages to mock answers in two steps. createAnswerMessage stores the user
 * message in a project-level map under the new answer's uid. serveAnswerMessage later removes it
 * by that uid and calls its serveAnswer. So createAnswerMessage must run first for the same
 * answer.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.impl.SimpleCompletableMessage
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.ml.llm.core.chat.session.ChatKind
import com.intellij.ml.llm.core.chat.session.ChatMessageHandler
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import io.ktor.util.collections.ConcurrentMap

class MockMessageHandler : ChatMessageHandler {

  /**
   * Kind alone never selects this handler. Only the overload below does, and only for a
   * MockUserMessage.
   */
  override fun isApplicable(project: Project, kind: ChatKind): Boolean = false

  override fun isApplicable(project: Project, kind: ChatKind, userMessage: UserMessage): Boolean {
    return userMessage is MockUserMessage
  }

  override fun createAnswerMessage(project: Project, chat: ChatSession, userMessage: UserMessage, kind: ChatKind): CompletableMessage {
    val answer = SimpleCompletableMessage(chat)
    with(project.service<MockMessageHandler.Manager>().userMessages) {
        // The cast depends on isApplicable having accepted only MockUserMessage instances. Any
        // other UserMessage would throw ClassCastException here.
        this[answer.uid] = userMessage as MockUserMessage
    }
    return answer
  }

  @Service(Service.Level.PROJECT)
  internal class Manager {
    /**
     * Holds each mock message from the moment its answer is created until that answer is served.
     */
    val userMessages: MutableMap<String, MockUserMessage> = ConcurrentMap()
  }

  override suspend fun serveAnswerMessage(project: Project, chat: ChatSession, answerMessage: CompletableMessage, smartChatEndpoints: List<SmartChatEndpoint>) {
    // Safe only for answers built by createAnswerMessage, which always creates a
    // SimpleCompletableMessage.
    val answer = answerMessage as SimpleCompletableMessage

    // The entry is taken out as the answer is served, so the map keeps no served message.
    val message = project.service<Manager>().userMessages.remove(answerMessage.uid)

    // No entry means the uid was already served or never registered. Such an answer gets fixed
    // placeholder text instead.
    if (message == null) {
      answer.appendText("Foo bar")
      return
    }

    message.serveAnswer(answer)
  }
}
