// Stand-in for the remote-servers API's ServerRuntimeException: a server (here a Docker connection) operation failed.
package com.intellij.remoteServer.util;

import org.jetbrains.annotations.NotNull;

public class ServerRuntimeException extends Exception {
  public ServerRuntimeException(@NotNull String message) {
    super(message);
  }

  public ServerRuntimeException(@NotNull Throwable cause) {
    super(cause);
  }
}
