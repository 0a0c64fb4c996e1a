package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A dotted name such as {@code global.foo}; its name is the last component.
 */
public interface JSQualifiedName {
  @NotNull String getName();


  /** The whole dotted name ({@code a.b.c}). */
  @NotNull String getQualifiedName();
}
