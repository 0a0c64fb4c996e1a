/*
 * Starts the send call as a child coroutine of the given scope and records that job on the result
 * message. Then it runs handleAnswer in the same scope while the job may still be running.
 */
package com.intellij.ml.llm.core.chat.session.impl

import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.session.ChatMessageHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Launches the send call as the message's active job and handles the answer in the same scope.
internal class ChatSessionImplSendMessageClosure4x1(
  private val resultMessage: CompletableMessage,
  private val handleAnswer: suspend CoroutineScope.(CompletableMessage) -> Unit,
  private val chat: ChatSessionImpl,
  private val sendMessageCall: suspend (ChatMessageHandler, ChatSessionImpl, CompletableMessage, Long) -> Unit,
  private val handler: ChatMessageHandler,
  private val timeStarted: Long,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      val job = scope.launch {
        sendMessageCall(handler, chat, resultMessage, timeStarted)
      }
      // The job is set right after launch and before handleAnswer runs.
      resultMessage.setActiveJob(job)
      handleAnswer(scope, resultMessage)
    }
    catch (e: Throwable) {
      // When launch or handleAnswer throws, the timestamp is updated and the message is completed
      // with the error before rethrowing.
      chat.timestamp = System.currentTimeMillis()
      resultMessage.complete(e)
      throw e
    }
  }
}
