/*
 * Produces the answer for one user message. The handler fills the result message from the smart
 * chat endpoints. Then the chat timestamp is set, the message is completed and the outcome is
 * logged with the time elapsed since timeStarted. Every exit path, whether success, cancellation
 * or another failure, sets the timestamp and completes the message.
 */
package com.intellij.ml.llm.core.chat.session.impl

import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.ml.llm.core.chat.session.ChatMessageHandler
import com.intellij.ml.llm.core.statistics.fus.AIAssistantChatEventLogger
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.openapi.project.Project
import com.intellij.util.TimeoutUtil
import java.util.concurrent.CancellationException

// Serves the answer for a sent user message, completes the result message and logs the outcome.
internal class ChatSessionImplSendMessageClosure2(
  private val project: Project,
  private val smartChatEndpoints: List<SmartChatEndpoint>,
  private val userMessage: UserMessage,
) : suspend (ChatMessageHandler, ChatSessionImpl, CompletableMessage, Long) -> Unit {
  /**
   * timeStarted is the start point for TimeoutUtil.getDurationMillis, so logged durations run from
   * it to success or cancellation.
   */
  override suspend fun invoke(
    handler: ChatMessageHandler,
    chat: ChatSessionImpl,
    resultMessage: CompletableMessage,
    timeStarted: Long,
  ) {
    try {
      handler.serveAnswerMessage(project, chat, resultMessage, smartChatEndpoints)
      chat.timestamp = System.currentTimeMillis()
      resultMessage.complete()
      AIAssistantChatEventLogger.logMessageReceived(project, chat, userMessage, resultMessage, TimeoutUtil.getDurationMillis(timeStarted))
    }
    catch (e: CancellationException) {
      chat.timestamp = System.currentTimeMillis()
      // On cancellation the message is completed with the exception and a separate cancellation
      // event is logged.
      resultMessage.complete(e)
      AIAssistantChatEventLogger.logMessageReceivingCancelled(project, chat, TimeoutUtil.getDurationMillis(timeStarted), userMessage,
                                                                    resultMessage)
      // Rethrowing lets cancellation keep propagating instead of being swallowed here.
      throw e
    }
    catch (e: Throwable) {
      // Other failures complete the message with the error, log no event, and propagate to the
      // caller.
      chat.timestamp = System.currentTimeMillis()
      resultMessage.complete(e)
      throw e
    }
  }
}
