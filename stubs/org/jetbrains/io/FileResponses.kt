// Stand-in for the host platform's FileResponses: answers an http request with a file.
package org.jetbrains.io

import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.DefaultHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import java.net.URLConnection
import java.nio.file.Files
import java.nio.file.Path

object FileResponses {
  fun getContentType(path: String): String = URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"

  /** The response head for a file last modified then; null when the request's If-Modified-Since shows the client has it (304 sent). */
  @JvmStatic
  fun prepareSend(request: HttpRequest, channel: Channel, lastModified: Long, filename: String, extraHeaders: HttpHeaders): HttpResponse? {
    val since = request.headers().getTimeMillis(HttpHeaderNames.IF_MODIFIED_SINCE)
    if (since != null && since >= lastModified / 1000 * 1000) {
      channel.writeAndFlush(DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_MODIFIED)).addListener(ChannelFutureListener.CLOSE)
      return null
    }
    val response = DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK)
    response.headers().set(HttpHeaderNames.CONTENT_TYPE, getContentType(filename))
    response.headers().set(HttpHeaderNames.LAST_MODIFIED, java.util.Date(lastModified))
    response.headers().add(extraHeaders)
    return response
  }

  /**
   * Unlike the platform's sendFile, this stub skips the If-Modified-Since check and the
   * Last-Modified header, reads the whole file into memory, sends the body even for HEAD requests,
   * and always closes the connection instead of keeping it alive.
   */
  @JvmStatic
  fun sendFile(request: HttpRequest, channel: Channel, file: Path, extraHeaders: HttpHeaders) {
    val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(Files.readAllBytes(file)))
    response.headers().set(HttpHeaderNames.CONTENT_TYPE, getContentType(file.fileName.toString()))
    response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes())
    response.headers().add(extraHeaders)
    channel.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE)
  }
}
