// Stand-in for the host platform's netty request helpers (com.intellij.util.io): the host a request names and the scheme of its channel.
package com.intellij.util.io

import io.netty.channel.Channel
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.ssl.SslHandler

fun getHost(request: HttpRequest): String? = request.headers().get(HttpHeaderNames.HOST)

/** "https" when the channel is encrypted, else "http". */
fun getUriScheme(channel: Channel): String = if (channel.pipeline().get(SslHandler::class.java) == null) "http" else "https"
