// Stand-in for the host platform's AppMode: how the IDE was started. Here it is never a remote development host.
package com.intellij.idea;

public final class AppMode {
  private AppMode() {
  }

  public static boolean isRemoteDevHost() {
    return false;
  }
}
