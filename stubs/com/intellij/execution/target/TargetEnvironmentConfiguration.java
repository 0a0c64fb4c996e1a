// Stand-in for the host platform's TargetEnvironmentConfiguration: the stored settings of one run target, of a type known by id.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public abstract class TargetEnvironmentConfiguration {
  private final String myTypeId;

  protected TargetEnvironmentConfiguration(@NotNull String typeId) {
    myTypeId = typeId;
  }

  public final @NotNull String getTypeId() {
    return myTypeId;
  }
}
