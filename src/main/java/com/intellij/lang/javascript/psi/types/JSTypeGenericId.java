package com.intellij.lang.javascript.psi.types;

import org.jetbrains.annotations.NotNull;

/**
 * Identity of a generic type parameter, by which substitutors map parameters to types.
 */
public interface JSTypeGenericId {
  @NotNull String getName();
}
