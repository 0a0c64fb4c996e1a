/*
 * Sets the shared closeClient flag to true each time it is invoked, and holds no other state.
 */
package com.intellij.httpClient.executor.websocket

import java.util.concurrent.atomic.AtomicBoolean

internal class WebSocketClientRequestRequestHandlerExecuteClosure2(
  private val closeClient: AtomicBoolean,
) : () -> Unit {

  override fun invoke() {
    closeClient.set(true)
  }
}
