/*
 * Immutable pairing of a change kind with the remote module it concerns, handed to change
 * listeners. Both values are fixed at construction and exposed read-only.
 */
package com.intellij.lang.javascript.modules.remote;

import org.jetbrains.annotations.NotNull;

public final class JSRemoteModulesChangeEvent {

  private final @NotNull JSRemoteModulesEventType myType;
  private final @NotNull JSRemoteModule myModule;

  public JSRemoteModulesChangeEvent(@NotNull JSRemoteModulesEventType type, @NotNull JSRemoteModule module) {
    myType = type;
    myModule = module;
  }

  public @NotNull JSRemoteModulesEventType getType() {
    return myType;
  }


  public @NotNull JSRemoteModule getModule() {
    return myModule;
  }

  @Override
  public String toString() {
    return "JSRemoteModuleChangeEvent{" +
           "myType=" + myType +
           ", myModule=" + myModule +
           '}';
  }
}
