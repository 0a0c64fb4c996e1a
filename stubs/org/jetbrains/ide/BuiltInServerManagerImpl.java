// Stand-in for the host platform's BuiltInServerManagerImpl: tells urls of the IDE's built-in server by their authority.
package org.jetbrains.ide;

import org.jetbrains.annotations.NotNull;

public final class BuiltInServerManagerImpl extends BuiltInServerManager {
  public static boolean isOnBuiltInWebServerByAuthority(@NotNull String authority) {
    return BuiltInServerManager.isOnBuiltInWebServerByAuthority(authority);
  }
}
