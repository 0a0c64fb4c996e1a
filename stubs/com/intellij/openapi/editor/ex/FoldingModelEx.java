// Stand-in for the host platform's FoldingModelEx: a folding model that finds regions by range and makes regions of a group.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.FoldingGroup;
import com.intellij.openapi.editor.FoldingModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FoldingModelEx extends FoldingModel {
  @Nullable FoldRegion getFoldRegion(int startOffset, int endOffset);

  @Nullable FoldRegion createFoldRegion(int startOffset, int endOffset, @NotNull String placeholder, @Nullable FoldingGroup group,
                                        boolean neverExpands);

  /** The listener is told when a batch folding operation has ended, until the disposable is disposed. */
  void addListener(@NotNull FoldingListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable);
}
