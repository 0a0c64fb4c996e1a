// Stand-in for the host platform's netty request helpers: the host a request was sent to (its Host header).
package com.intellij.util.io

import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpRequest

val HttpRequest.host: String?
  get() = headers().get(HttpHeaderNames.HOST)
