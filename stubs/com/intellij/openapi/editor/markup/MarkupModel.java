// Stand-in for the host platform's MarkupModel: the highlighters drawn over a document.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public interface MarkupModel {
  @NotNull Document getDocument();

  RangeHighlighter @NotNull [] getAllHighlighters();

  void removeHighlighter(@NotNull RangeHighlighter highlighter);

  /** A highlighter over the range, drawn with the key's attributes on the layer. */
  @NotNull RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer,
                                                @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.colors.TextAttributesKey textAttributesKey,
                                                @NotNull HighlighterTargetArea targetArea);

  default @NotNull RangeHighlighter addRangeHighlighter(@org.jetbrains.annotations.Nullable com.intellij.openapi.editor.colors.TextAttributesKey textAttributesKey,
                                                        int startOffset, int endOffset, int layer, @NotNull HighlighterTargetArea targetArea) {
    return addRangeHighlighter(startOffset, endOffset, layer, textAttributesKey, targetArea);
  }
}
