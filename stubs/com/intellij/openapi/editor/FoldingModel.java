// Stand-in for the host platform's FoldingModel: the fold regions of an editor.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FoldingModel {
  @Nullable FoldRegion addFoldRegion(int startOffset, int endOffset, @NotNull String placeholderText);

  void removeFoldRegion(@NotNull FoldRegion region);

  FoldRegion @NotNull [] getAllFoldRegions();

  void runBatchFoldingOperation(@NotNull Runnable operation);
}
