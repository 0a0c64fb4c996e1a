package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.HttpRequestHeadersBuilder
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages

/**
 * A WEBSOCKET request: the ws or wss address, the handshake headers and the messages of its body,
 * sent as the connection allows.
 */
class WebSocketClientRequest(
  val url: String,
  val messages: HttpRequestBidiStreamingMessages?,
  val headers: HttpRequestHeadersBuilder,
) : CommonClientRequest {
  override fun getHttpMethod(): String = "WEBSOCKET"

  override fun getScheme(): String? = url.substringBefore("://", "").ifEmpty { null }
}
