// Stand-in for the host platform's FoldRegion: a range of an editor's text that can be folded to a placeholder.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface FoldRegion {
  int getStartOffset();

  int getEndOffset();

  @NotNull String getPlaceholderText();

  boolean isExpanded();

  void setExpanded(boolean expanded);
}
