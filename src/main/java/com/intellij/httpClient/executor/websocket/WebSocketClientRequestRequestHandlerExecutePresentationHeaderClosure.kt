package com.intellij.httpClient.executor.websocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

// Waits up to two seconds for the open connection info to be published.
internal class WebSocketClientRequestRequestHandlerExecutePresentationHeaderClosure(
  private val openConnectionInfo: MutableStateFlow<String?>,
) : suspend (CoroutineScope) -> String? {
  /**
   * Returns null when nothing non-null is published within 2000 ms, so callers get no header
   * rather than waiting on a connection that never opens.
   */
  override suspend fun invoke(scope: CoroutineScope): String? =
    withTimeoutOrNull(2000) { openConnectionInfo.first { it != null } }
}
