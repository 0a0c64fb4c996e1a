package com.intellij.lang.javascript.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dotted name such as {@code global.foo}; its name is the last component.
 */
public interface JSQualifiedName {
  @NotNull String getName();

  /** The name before the last component ({@code a.b} of {@code a.b.c}); null for a top-level name. */
  @Nullable JSQualifiedName getParent();

  /** The whole dotted name ({@code a.b.c}). */
  @NotNull String getQualifiedName();

  /** The components from the outermost to the last ({@code a.b.c} gives a, b, c). */
  @NotNull List<String> toComponents();
}
