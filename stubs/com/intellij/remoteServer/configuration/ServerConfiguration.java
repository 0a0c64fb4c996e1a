// Stand-in for the remote-servers API's ServerConfiguration: the settings of one server, saved through its persistent state.
package com.intellij.remoteServer.configuration;

import com.intellij.openapi.components.PersistentStateComponent;
import org.jetbrains.annotations.NotNull;

public abstract class ServerConfiguration {
  public abstract @NotNull PersistentStateComponent<?> getSerializer();
}
