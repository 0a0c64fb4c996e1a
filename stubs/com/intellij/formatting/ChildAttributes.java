// Stand-in for the host platform's formatting ChildAttributes: the indent and alignment of a child block to be added.
package com.intellij.formatting;

import org.jetbrains.annotations.Nullable;

public final class ChildAttributes {
  private final Indent myChildIndent;
  private final Alignment myAlignment;

  public ChildAttributes(@Nullable Indent childIndent, @Nullable Alignment alignment) {
    myChildIndent = childIndent;
    myAlignment = alignment;
  }

  public @Nullable Indent getChildIndent() {
    return myChildIndent;
  }

  public @Nullable Alignment getAlignment() {
    return myAlignment;
  }
}
