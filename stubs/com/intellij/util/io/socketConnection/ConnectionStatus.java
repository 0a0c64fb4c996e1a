// Stand-in for the host platform's ConnectionStatus: the state of a connection to a debuggee.
package com.intellij.util.io.socketConnection;

import org.jetbrains.annotations.NotNull;

public enum ConnectionStatus {
  NOT_CONNECTED("Not connected"),
  WAITING_FOR_CONNECTION("Waiting for connection"),
  CONNECTED("Connected"),
  DISCONNECTED("Disconnected"),
  DETACHED("Detached"),
  CONNECTION_FAILED("Connection failed");

  private final String myStatusText;

  ConnectionStatus(@NotNull String statusText) {
    myStatusText = statusText;
  }

  public @NotNull String getStatusText() {
    return myStatusText;
  }
}
