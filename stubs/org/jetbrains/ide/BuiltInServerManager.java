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
}
