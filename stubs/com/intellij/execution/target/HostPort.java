// Stand-in for the host platform's HostPort: a host name and a port.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public final class HostPort {
  private final String myHost;
  private final int myPort;

  public HostPort(@NotNull String host, int port) {
    myHost = host;
    myPort = port;
  }

  public @NotNull String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }
}
