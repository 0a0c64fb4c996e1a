// Stand-in for the remote-servers API's DebugConnectionDataNotAvailableException: a deployment offers no debug connection.
package com.intellij.remoteServer.runtime.deployment.debug;

public class DebugConnectionDataNotAvailableException extends Exception {
  public DebugConnectionDataNotAvailableException(String message) {
    super(message);
  }
}
