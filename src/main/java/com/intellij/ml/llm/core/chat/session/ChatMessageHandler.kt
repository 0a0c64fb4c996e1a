/*
 * Defines chat message handlers that are registered under an extension point. A caller checks
 * whether a handler applies to a project and chat kind, optionally also given the user message. It
 * then creates a CompletableMessage answer, the same type that the suspending serve call takes.
 */
package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * API for providing handlers for chat messages
 */
interface ChatMessageHandler {
  fun isApplicable(
    project: Project,
    kind: ChatKind,
  ): Boolean

  // By default ignores the message
  fun isApplicable(
    project: Project,
    kind: ChatKind,
    userMessage: UserMessage
  ): Boolean {
    return isApplicable(project, kind)
  }

  fun createAnswerMessage(
    project: Project,
    chat: ChatSession,
    userMessage: UserMessage,
    kind: ChatKind
  ): CompletableMessage

  /**
   * This must be called from a coroutine; the endpoints list is empty when the caller passes none.
   */
  suspend fun serveAnswerMessage(
    project: Project,
    chat: ChatSession,
    answerMessage: CompletableMessage,
    smartChatEndpoints: List<SmartChatEndpoint> = emptyList()
  )

  companion object {
    // Implementations are found through this extension point name.
    val EP: ExtensionPointName<ChatMessageHandler> =
      ExtensionPointName("com.intellij.chatMessageHandler")
  }
}
