package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a destructuring object node.
 */
public interface JSDestructuringObject extends JSDestructuringContainer {
  /** The property of the pattern that takes the named property apart ({@code b} in {@code {a, b: c}}); null where there is none. */
  @Nullable JSDestructuringProperty findProperty(@NotNull String name);

  /** The properties of the pattern, in order. */
  JSDestructuringProperty @NotNull [] getProperties();
}
