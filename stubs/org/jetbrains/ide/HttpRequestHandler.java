// Stand-in for the host platform's HttpRequestHandler: a handler of the built-in web server's requests (registered as com.intellij.httpRequestHandler).
package org.jetbrains.ide;

import com.intellij.openapi.extensions.ExtensionPointName;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.QueryStringDecoder;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public abstract class HttpRequestHandler {
  public static final ExtensionPointName<HttpRequestHandler> EP_NAME = new ExtensionPointName<>("com.intellij.httpRequestHandler");

  /** By default GET and HEAD requests. */
  public boolean isSupported(@NotNull FullHttpRequest request) {
    return request.method() == HttpMethod.GET || request.method() == HttpMethod.HEAD;
  }

  /** Whether the request may be served; every request reaching the built-in server here comes from this machine. */
  public boolean isAccessible(@NotNull io.netty.handler.codec.http.HttpRequest request) {
    return true;
  }

  /** True when the request was answered. */
  public abstract boolean process(@NotNull QueryStringDecoder urlDecoder, @NotNull FullHttpRequest request, @NotNull ChannelHandlerContext context)
    throws IOException;
}
