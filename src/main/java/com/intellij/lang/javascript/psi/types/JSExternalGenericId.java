package com.intellij.lang.javascript.psi.types;

import org.jetbrains.annotations.NotNull;

/**
 * The id under which a substitutor carries the type parameter declarations inferred for a function-typed argument (they come
 * from outside the function being applied).
 */
public final class JSExternalGenericId implements JSTypeGenericId {
  public static final JSExternalGenericId INSTANCE = new JSExternalGenericId();

  private JSExternalGenericId() {
  }

  @Override
  public @NotNull String getName() {
    return "#external";
  }

  @Override
  public String toString() {
    return getName();
  }
}
