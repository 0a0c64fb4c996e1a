// Stand-in for the remote-servers API's RemoteServerImpl: a named server of a type with its configuration.
package com.intellij.remoteServer.impl.configuration;

import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import org.jetbrains.annotations.NotNull;

public class RemoteServerImpl<C extends ServerConfiguration> implements RemoteServer<C> {
  private String myName;
  private final ServerType<C> myType;
  private final C myConfiguration;

  public RemoteServerImpl(@NotNull String name, @NotNull ServerType<C> type, @NotNull C configuration) {
    myName = name;
    myType = type;
    myConfiguration = configuration;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public void setName(@NotNull String name) {
    myName = name;
  }

  @Override
  public @NotNull ServerType<C> getType() {
    return myType;
  }

  @Override
  public @NotNull C getConfiguration() {
    return myConfiguration;
  }

  @Override
  public String toString() {
    return myName;
  }
}
