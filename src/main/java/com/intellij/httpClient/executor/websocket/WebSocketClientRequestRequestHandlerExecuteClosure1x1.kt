/*
 * Invoked as a Ktor request-configuration function, it appends each name–value pair of the
 * request's headers, so a name written twice becomes two headers.
 */
package com.intellij.httpClient.executor.websocket

import io.ktor.client.request.HttpRequestBuilder

/**
 * Puts the request's headers on the handshake request.
 */
internal class WebSocketClientRequestRequestHandlerExecuteClosure1x1(
  private val request: WebSocketClientRequest,
) : (HttpRequestBuilder) -> Unit {
  override fun invoke(builder: HttpRequestBuilder) {
    for ((name, value) in request.headers.build()) {
      builder.headers.append(name, value)
    }
  }
}
