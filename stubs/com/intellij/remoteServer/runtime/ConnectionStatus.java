// Stand-in for the remote-servers API's ConnectionStatus: the state of a connection to a server, with its text.
package com.intellij.remoteServer.runtime;

import org.jetbrains.annotations.NotNull;

public enum ConnectionStatus {
  DISCONNECTED("Disconnected"), CONNECTED("Connected"), CONNECTING("Connecting...");

  private final String myPresentableText;

  ConnectionStatus(String presentableText) {
    myPresentableText = presentableText;
  }

  public @NotNull String getPresentableText() {
    return myPresentableText;
  }
}
