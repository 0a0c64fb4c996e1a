package com.intellij.httpClient.executor.websocket

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.close
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Polls the close flag and closes the session once it is set or waiting fails.
internal class WebSocketClientRequestRequestHandlerReadWebSocketClosure3(
  private val closeClient: AtomicBoolean,
  private val session: DefaultClientWebSocketSession,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      // Polling every 200 ms means a close request takes up to that long to take effect.
      while (!closeClient.get()) {
        delay(200)
      }
    }
    finally {
      session.close()
    }
  }
}
