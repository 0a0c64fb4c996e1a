// Stand-in for the host platform's MarkupModelEx: a markup model that adds line highlighters and walks the ones over a range.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MarkupModelEx extends MarkupModel {
  /**
   * A highlighter over the whole line that follows the line through edits; null if the line does not exist.
   */
  @Nullable RangeHighlighterEx addPersistentLineHighlighter(@Nullable TextAttributesKey textAttributesKey, int lineNumber, int layer);

  /**
   * Hands each highlighter overlapping [start, end] to the processor; false as soon as the processor returns false.
   */
  boolean processRangeHighlightersOverlappingWith(int start, int end, @NotNull Processor<? super RangeHighlighterEx> processor);
}
