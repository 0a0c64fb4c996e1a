package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A type that substitute() leaves partly open (e.g. `this` or an expected type); substituteCompletely resolves it fully.
 */
public interface JSTypeWithIncompleteSubstitution extends JSType {
  @NotNull JSType substituteCompletely();
}
