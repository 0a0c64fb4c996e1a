/*
 * Keeps one chat's message list and busy state and runs the answer to each user message.
 * sendMessage picks a handler, appends the user message and then the answer message, and marks the
 * session Busy while a child coroutine scope produces the answer. It sets the state back to Ready
 * however that scope ends. Every change to the list goes through addMessage or rewind, and each of
 * them publishes a fresh snapshot on messagesFlow.
 */
package com.intellij.ml.llm.core.chat.session.impl

import ai.grazie.utils.mpp.UUID
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.ml.llm.core.chat.session.ChatContext
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatKind
import com.intellij.ml.llm.core.chat.session.ChatMessageHandler
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.ChatSessionState
import com.intellij.ml.llm.core.chat.session.ChatTitle
import com.intellij.ml.llm.core.chat.session.StatisticData
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A chat of a project: its messages and state, kept as flows. Each user message is answered by the first
 * registered [ChatMessageHandler] that takes it, or else by the AI service ([ChatMessageHandlerImpl]), with the
 * IDE tools the model may call.
 */
class ChatSessionImpl(
  override val creationContext: ChatCreationContext,
  override val context: ChatContext?,
  override val uid: String = UUID.random().toString(),
) : ChatSession {
  /**
   * A copy-on-write list lets messages take a consistent snapshot while another coroutine appends
   * or rewinds.
   */
  private val messageList = CopyOnWriteArrayList<ChatMessage>()

  // Every change is kept (not conflated), so a collector sees each message added; a new collector starts from the
  // current list.
  private val messagesUpdates = MutableSharedFlow<List<ChatMessage>>(replay = 1, extraBufferCapacity = 64,
                                                                     onBufferOverflow = BufferOverflow.DROP_OLDEST)
    .apply { tryEmit(emptyList()) }
  /**
   * A state flow conflates, so a collector that is slow may see only the latest of a quick Busy
   * and Ready pair.
   */
  private val sessionState = MutableStateFlow(ChatSessionState.Ready)

  override var isOverTokenLimit: Boolean = false
  override var timestamp: Long = System.currentTimeMillis()
  /**
   * Callers get a copy, so later appends never change a list they already hold.
   */
  override val messages: List<ChatMessage> get() = messageList.toList()
  override val messagesFlow: Flow<List<ChatMessage>> = messagesUpdates
  override val state: ChatSessionState get() = sessionState.value
  override val stateFlow: Flow<ChatSessionState> = sessionState
  override val statisticData: StatisticData = StatisticData(creationContext.sourceActionForStatistic)
  override var title: ChatTitle = ChatTitle(LLMBundle.message("chat.title.new"))

  override suspend fun sendMessage(project: Project,
                                   message: UserMessage,
                                   kind: ChatKind,
                                   handleAnswer: suspend CoroutineScope.(CompletableMessage) -> Unit) {
    // Registration order matters, because the first extension that accepts the message answers it.
    val handler = ChatMessageHandler.EP.extensionList.firstOrNull { it.isApplicable(project, kind, message) } ?: ChatMessageHandlerImpl
    val resultMessage = handler.createAnswerMessage(project, this, message, kind)
    // The two appends emit separately, so a collector first sees the user message alone and then
    // both messages.
    addMessage(message)
    addMessage(resultMessage)
    timestamp = System.currentTimeMillis()
    // Endpoints are filtered by the action the session was started with, not by this message.
    val smartChatEndpoints = SmartChatEndpointProvider.getChatEndpoints().filter { it.isAvailable(project, statisticData.sourceAction) }
    sessionState.value = ChatSessionState.Busy
    try {
      // coroutineScope returns only after every child launched inside it completes, so Ready is
      // not set while part of the answer is still running.
      coroutineScope(ChatSessionImplSendMessageClosure4x1(resultMessage, handleAnswer, this,
                                                          ChatSessionImplSendMessageClosure2(project, smartChatEndpoints, message),
                                                          handler, System.currentTimeMillis()))
    }
    finally {
      sessionState.value = ChatSessionState.Ready
    }
  }

  override suspend fun rewind(targetMessageIndex: Int) {
    // Keeps indices 0 to targetMessageIndex. For example, with 5 messages and a target of 2,
    // indices 4 and 3 are removed and 3 messages remain; a target of -1 clears the list.
    while (messageList.size > targetMessageIndex + 1) messageList.removeLast()
    // With DROP_OLDEST, tryEmit never suspends and always succeeds.
    messagesUpdates.tryEmit(messageList.toList())
  }

  private fun addMessage(message: ChatMessage) {
    messageList.add(message)
    messagesUpdates.tryEmit(messageList.toList())
  }
}
