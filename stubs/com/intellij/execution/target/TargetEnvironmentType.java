// Stand-in for the host platform's TargetEnvironmentType: a kind of run target (local, WSL, SSH, docker ...), known by its id.
package com.intellij.execution.target;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public abstract class TargetEnvironmentType<C extends TargetEnvironmentConfiguration> {
  public static final ExtensionPointName<TargetEnvironmentType<?>> EXTENSION_NAME = ExtensionPointName.create("com.intellij.executionTargetType");

  private final String myId;

  protected TargetEnvironmentType(@NotNull String id) {
    myId = id;
  }

  public final @NotNull String getId() {
    return myId;
  }
}
