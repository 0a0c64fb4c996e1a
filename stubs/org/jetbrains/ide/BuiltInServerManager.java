// Stand-in for the host platform's BuiltInServerManager: the IDE's built-in HTTP server; none runs here, so it has the host's default port.
package org.jetbrains.ide;

import org.jetbrains.annotations.NotNull;

public class BuiltInServerManager {
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManager();

  public static @NotNull BuiltInServerManager getInstance() {
    return INSTANCE;
  }

  public int getPort() {
    return 63342;
  }

  /** Whether the url points at the built-in server: a local host at its port. */
  public boolean isOnBuiltInWebServer(@org.jetbrains.annotations.Nullable com.intellij.util.Url url) {
    return url != null && url.getAuthority() != null && isOnBuiltInWebServerByAuthority(url.getAuthority());
  }

  public static boolean isOnBuiltInWebServerByAuthority(@NotNull String authority) {
    int colon = authority.lastIndexOf(':');
    if (colon < 0) return false;
    String host = authority.substring(0, colon);
    return authority.substring(colon + 1).equals(String.valueOf(INSTANCE.getPort()))
           && (host.equals("localhost") || host.equals("127.0.0.1") || host.equals("[::1]"));
  }
}
