// Stand-in for the host platform's HighlightInfo: a highlighted range of a file and the text attributes it is drawn with.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;

public class HighlightInfo {
  public final int startOffset;
  public final int endOffset;
  public final TextAttributesKey forcedTextAttributesKey;

  public HighlightInfo(int startOffset, int endOffset, @NotNull TextAttributesKey forcedTextAttributesKey) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.forcedTextAttributesKey = forcedTextAttributesKey;
  }
}
