// Stand-in for the host platform's Inlay: a custom element shown in the editor text at an offset, until disposed.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public final class Inlay<T extends EditorCustomElementRenderer> implements Disposable {
  private final InlayModel myModel;
  private final T myRenderer;
  private final RangeMarker myMarker;
  private final boolean myBlock;
  private boolean myValid = true;

  Inlay(@NotNull InlayModel model, @NotNull RangeMarker marker, @NotNull T renderer, boolean block) {
    myModel = model;
    myMarker = marker;
    myRenderer = renderer;
    myBlock = block;
  }

  public @NotNull Editor getEditor() {
    return myModel.getEditor();
  }

  public @NotNull T getRenderer() {
    return myRenderer;
  }

  public int getOffset() {
    return myMarker.getStartOffset();
  }

  public boolean isBlock() {
    return myBlock;
  }

  public boolean isValid() {
    return myValid && myMarker.isValid();
  }

  /** Repaints the inlay after its presentation changed; nothing is painted here. */
  public void update() {
  }

  /** Repaints the inlay; nothing is painted here. */
  public void repaint() {
  }

  @Override
  public void dispose() {
    myValid = false;
    myModel.remove(this);
  }
}
