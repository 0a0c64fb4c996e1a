// Stand-in for the built-in web server's WebServerFileHandler: serves a project file for a request; no server runs here, so none is called.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WebServerFileHandler {
  public static final ExtensionPointName<WebServerFileHandler> EP_NAME = new ExtensionPointName<>("org.jetbrains.webServerFileHandler");

  /** True when this handler answered the request. */
  public abstract boolean process(@NotNull PathInfo pathInfo, @NotNull CharSequence canonicalPath, @NotNull Project project,
                                  @NotNull FullHttpRequest request, @NotNull Channel channel, @Nullable String projectNameIfNotCustomHost,
                                  @NotNull HttpHeaders extraHeaders);
}
