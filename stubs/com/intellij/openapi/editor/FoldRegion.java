// Stand-in for the host platform's FoldRegion: a range of an editor's text that can be folded to a placeholder.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface FoldRegion extends com.intellij.openapi.util.UserDataHolder {
  int getStartOffset();

  int getEndOffset();

  @NotNull String getPlaceholderText();

  boolean isExpanded();

  void setExpanded(boolean expanded);

  /** The editor whose text the region folds. */
  @NotNull Editor getEditor();
}
