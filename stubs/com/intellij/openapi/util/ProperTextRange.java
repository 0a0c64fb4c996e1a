// Stand-in for the host platform's ProperTextRange: a text range whose start is not after its end.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class ProperTextRange extends TextRange {
  public ProperTextRange(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }

  public ProperTextRange(@NotNull TextRange range) {
    this(range.getStartOffset(), range.getEndOffset());
  }
}
