/*
 * Pumps the shared client-message flow into the session as text frames, skipping messages flagged
 * alreadySent.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.send
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

// Forwards client messages that were not sent yet to the web socket session.
internal class WebSocketClientRequestRequestHandlerReadWebSocketClosure2(
  private val clientMessages: MutableSharedFlow<CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage>,
  private val session: DefaultClientWebSocketSession,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Collecting a shared flow never completes on its own, so this suspends until the calling
    // coroutine is cancelled or a send throws.
    clientMessages.collect { message ->
      if (!message.alreadySent) {
        session.send(message.text)
      }
    }
  }
}
