// Stand-in for the host platform's BaseExtensionPointName: the qualified name of an extension point.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public abstract class BaseExtensionPointName<T> {
  private final String myName;

  protected BaseExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public final @NotNull String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
