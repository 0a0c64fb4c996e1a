// Stand-in for the host platform's FoldingModelImpl: fold regions kept in a list; no region overlaps another partly.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.FoldingGroup;
import com.intellij.openapi.editor.ex.FoldingListener;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fold regions here keep the offsets they were made with and do not move when the document is
 * edited, unlike the platform, whose regions are range markers. Adding, removing or expanding a
 * region needs no batch operation and tells no listener, where the platform wants batch folding
 * and notifies listeners of each change.
 */
public class FoldingModelImpl implements FoldingModelEx {
  private final List<FoldRegion> myRegions = new CopyOnWriteArrayList<>();
  private final List<FoldingListener> myListeners = new CopyOnWriteArrayList<>();
  private final @Nullable Editor myEditor;

  public FoldingModelImpl() {
    this(null);
  }

  public FoldingModelImpl(@Nullable Editor editor) {
    myEditor = editor;
  }

  @Override
  public @Nullable FoldRegion addFoldRegion(int startOffset, int endOffset, @NotNull String placeholderText) {
    return createFoldRegion(startOffset, endOffset, placeholderText, null, false);
  }

  /**
   * The group and neverExpands arguments are dropped, and the new region keeps neither.
   */
  @Override
  public @Nullable FoldRegion createFoldRegion(int startOffset, int endOffset, @NotNull String placeholder, @Nullable FoldingGroup group,
                                               boolean neverExpands) {
    if (startOffset >= endOffset) return null;
    for (FoldRegion region : myRegions) {
      boolean overlaps = startOffset < region.getEndOffset() && region.getStartOffset() < endOffset;
      boolean nested = (startOffset <= region.getStartOffset() && region.getEndOffset() <= endOffset) ||
                       (region.getStartOffset() <= startOffset && endOffset <= region.getEndOffset());
      if (overlaps && !nested) return null;
    }
    FoldRegion region = new Region(startOffset, endOffset, placeholder, myEditor);
    myRegions.add(region);
    return region;
  }

  @Override
  public @Nullable FoldRegion getFoldRegion(int startOffset, int endOffset) {
    for (FoldRegion region : myRegions) {
      if (region.getStartOffset() == startOffset && region.getEndOffset() == endOffset) return region;
    }
    return null;
  }

  @Override
  public void removeFoldRegion(@NotNull FoldRegion region) {
    myRegions.remove(region);
  }

  @Override
  public FoldRegion @NotNull [] getAllFoldRegions() {
    return myRegions.toArray(new FoldRegion[0]);
  }

  @Override
  public void runBatchFoldingOperation(@NotNull Runnable operation) {
    operation.run();
    for (FoldingListener listener : myListeners) listener.onFoldProcessingEnd();
  }

  @Override
  public void addListener(@NotNull FoldingListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  private static final class Region extends com.intellij.openapi.util.UserDataHolderBase implements FoldRegion {
    private final int myStart;
    private final int myEnd;
    private final String myPlaceholder;
    private final @Nullable Editor myEditor;
    private volatile boolean myExpanded = true;

    private Region(int start, int end, String placeholder, @Nullable Editor editor) {
      myStart = start;
      myEnd = end;
      myPlaceholder = placeholder;
      myEditor = editor;
    }

    @Override
    public @NotNull Editor getEditor() {
      if (myEditor == null) throw new IllegalStateException("The folding model was made without an editor");
      return myEditor;
    }

    @Override
    public int getStartOffset() {
      return myStart;
    }

    @Override
    public int getEndOffset() {
      return myEnd;
    }

    @Override
    public @NotNull String getPlaceholderText() {
      return myPlaceholder;
    }

    @Override
    public boolean isExpanded() {
      return myExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
      myExpanded = expanded;
    }
  }
}
