/*
 * Routes built-in server requests under the examples prefix to the first of three example handlers
 * that supports them. Requests are admitted only while a scheduled request is pending.
 */
package com.intellij.httpClient.examples.server

import com.intellij.httpClient.examples.server.HttpClientExampleServerManager.Companion.EXAMPLES_PREFIX
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.ide.HttpRequestHandler

class HttpClientExamplesServer: HttpRequestHandler() {
  private val handlers: List<HttpRequestHandler> by lazy {
    // Order matters: a handshake to .../graphql-ws also starts with the HTTP handler's .../graphql
    // prefix, so the GraphQL WebSocket handler must come before it.
    listOf(WebSocketClientHandler(), GraphQLClientWebSocketHandler(), GraphQLClientHttpHandler())
  }

  override fun isSupported(request: FullHttpRequest): Boolean {
    val uri = request.uri()
    if (!uri.startsWith(EXAMPLES_PREFIX)) return false
    return handlers.any { it.isSupported(request) }
  }

  override fun isAccessible(request: HttpRequest): Boolean {
    // isRequestScheduled consumes one schedule entry, so each check admits at most one request.
    return super.isAccessible(request) && HttpClientExampleServerManager.getInstance().isRequestScheduled()
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    // Uses the same search as isSupported, so the handler chosen here is the one that made the
    // request supported.
    val handler = handlers.find { it.isSupported(request) } ?: return false
    return handler.process(urlDecoder, request, context)
  }
}
