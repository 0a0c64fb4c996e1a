// Stand-in for the host platform's formatting Indent: the indent of a block relative to its parent.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class Indent {
  private static final Indent NONE = new Indent();

  private Indent() {
  }

  public static @NotNull Indent getNoneIndent() {
    return NONE;
  }
}
