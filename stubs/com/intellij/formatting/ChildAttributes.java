// Stand-in for the host platform's formatting ChildAttributes: the indent and alignment of a child block to be added.
package com.intellij.formatting;

import org.jetbrains.annotations.Nullable;

public final class ChildAttributes {
  public ChildAttributes(@Nullable Indent childIndent, @Nullable Alignment alignment) {
  }
}
