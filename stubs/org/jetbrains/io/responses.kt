// Stand-in for the host platform's netty response helpers: sending a status or a response and keeping the connection alive.
@file:JvmName("Responses")

package org.jetbrains.io

import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion

/** Marks the response keep-alive when the request asks for it; true when it does. */
fun HttpResponse.addKeepAliveIfNeeded(request: HttpRequest): Boolean {
  if (HttpUtil.isKeepAlive(request)) {
    HttpUtil.setKeepAlive(this, true)
    return true
  }
  return false
}

/** Answers the request with this status and its reason as the body, then closes the connection. */
fun HttpResponseStatus.send(channel: Channel, request: HttpRequest?) {
  val content = if (request?.method()?.name() == "HEAD") Unpooled.EMPTY_BUFFER else Unpooled.copiedBuffer(reasonPhrase(), Charsets.UTF_8)
  val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, this, content)
  response.headers().set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.TEXT_PLAIN)
  response.headers().set(HttpHeaderNames.CONTENT_LENGTH, content.readableBytes())
  channel.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE)
}

/** The headers every answer of the built-in server carries: no sniffing of the content type, the server's name. */
fun HttpResponse.addCommonHeaders() {
  headers().set("X-Content-Type-Options", "nosniff")
  headers().set(HttpHeaderNames.SERVER, "IDE built-in server")
}

/**
 * Sends the response: a full response is written with its length; for a response whose head and body the caller has
 * already written, the end of the content follows. The connection stays open only when the request asks for it.
 */
fun HttpResponse.send(channel: Channel, request: HttpRequest?) {
  val keepAlive = request != null && addKeepAliveIfNeeded(request)
  val future = if (this is io.netty.handler.codec.http.FullHttpResponse) {
    if (!headers().contains(HttpHeaderNames.CONTENT_LENGTH)) HttpUtil.setContentLength(this, content().readableBytes().toLong())
    channel.writeAndFlush(this)
  }
  else {
    channel.writeAndFlush(io.netty.handler.codec.http.LastHttpContent.EMPTY_LAST_CONTENT)
  }
  if (!keepAlive) future.addListener(ChannelFutureListener.CLOSE)
}
