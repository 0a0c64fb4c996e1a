// Stand-in for the host platform's RangeMarker: a range of a document that follows its edits.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface RangeMarker extends Segment, UserDataHolder {
  @NotNull Document getDocument();

  boolean isValid();

  default @NotNull TextRange getTextRange() {
    return new TextRange(getStartOffset(), getEndOffset());
  }

  void setGreedyToLeft(boolean greedy);

  void setGreedyToRight(boolean greedy);

  boolean isGreedyToLeft();

  boolean isGreedyToRight();

  void dispose();
}
