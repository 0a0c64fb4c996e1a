// Stand-in for the host platform's EnvironmentVariable: a name and value of an environment table row.
package com.intellij.execution.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnvironmentVariable {
  private String myName;
  private String myValue;
  private final boolean myIsPredefined;

  public EnvironmentVariable(@NotNull String name, @Nullable String value, boolean isPredefined) {
    myName = name;
    myValue = value;
    myIsPredefined = isPredefined;
  }

  public @NotNull String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  public @Nullable String getValue() {
    return myValue;
  }

  public void setValue(@Nullable String value) {
    myValue = value;
  }

  public boolean getIsPredefined() {
    return myIsPredefined;
  }
}
