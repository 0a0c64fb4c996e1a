// Stand-in for the host platform's BooleanProperty: a named boolean setting of a test console.
package com.intellij.util.config;

import org.jetbrains.annotations.NotNull;

public class BooleanProperty {
  private final String myName;

  public BooleanProperty(@NotNull String name, boolean defaultValue) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }
}
