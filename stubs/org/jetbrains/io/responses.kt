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
