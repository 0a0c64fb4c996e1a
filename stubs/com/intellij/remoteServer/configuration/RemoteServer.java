// Stand-in for the remote-servers API's RemoteServer: a named server (a Docker connection here) and its configuration.
package com.intellij.remoteServer.configuration;

import org.jetbrains.annotations.NotNull;

public interface RemoteServer<C> {
  @NotNull String getName();

  @NotNull C getConfiguration();

  void setName(@NotNull String name);

  @NotNull com.intellij.remoteServer.ServerType<?> getType();
}
