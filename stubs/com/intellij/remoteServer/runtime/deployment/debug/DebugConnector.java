// Stand-in for the remote-servers API's DebugConnector: reads a deployment's debug connection and launches the debugger on it.
package com.intellij.remoteServer.runtime.deployment.debug;

import org.jetbrains.annotations.NotNull;

public abstract class DebugConnector<D extends DebugConnectionData, R> {
  public abstract @NotNull DebuggerLauncher<D> getLauncher();

  public abstract @NotNull D getConnectionData(@NotNull R runtime) throws DebugConnectionDataNotAvailableException;
}
