// Stand-in for the host platform's InlayModel: the inlays of one editor, kept in a list (nothing is painted).
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one editor's inlays in a list, each anchored by a zero-length range marker from the
 * document. Block and non-block inlays differ only by a flag, and no placement arguments are kept.
 */
public class InlayModel {
  static final Key<InlayModel> KEY = Key.create("InlayModel");

  private final Editor myEditor;
  private final List<Inlay<?>> myInlays = new CopyOnWriteArrayList<>();

  protected InlayModel(@NotNull Editor editor) {
    myEditor = editor;
  }

  public <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addBlockElement(int offset, boolean relatesToPrecedingText, boolean showAbove,
                                                                                   int priority, @NotNull T renderer) {
    // relatesToPrecedingText, showAbove and priority are ignored here, unlike the platform, which
    // uses them to order block inlays and place them above or below the line.
    return add(offset, renderer, true);
  }

  public <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addBlockElement(int offset, @NotNull InlayProperties properties,
                                                                                   @NotNull T renderer) {
    return add(offset, renderer, true);
  }

  /** The block inlays at offsets from startOffset to endOffset. */
  public @NotNull List<Inlay<?>> getBlockElementsInRange(int startOffset, int endOffset) {
    List<Inlay<?>> result = new ArrayList<>();
    for (Inlay<?> inlay : myInlays) {
      if (inlay.isBlock() && inlay.getOffset() >= startOffset && inlay.getOffset() <= endOffset) result.add(inlay);
    }
    return result;
  }

  @NotNull Editor getEditor() {
    return myEditor;
  }

  public <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText, int priority,
                                                                                    @NotNull T renderer) {
    return add(offset, renderer, false);
  }

  /** The inline inlays at offsets from startOffset to endOffset (the stand-in keeps after-line-end ones with them). */
  public @NotNull List<Inlay<?>> getInlineElementsInRange(int startOffset, int endOffset) {
    return getAfterLineEndElementsInRange(startOffset, endOffset);
  }

  public <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addAfterLineEndElement(int offset, boolean relatesToPrecedingText,
                                                                                          @NotNull T renderer) {
    return add(offset, renderer, false);
  }

  /** The after-line-end inlays at offsets from startOffset to endOffset. */
  public @NotNull List<Inlay<?>> getAfterLineEndElementsInRange(int startOffset, int endOffset) {
    List<Inlay<?>> result = new ArrayList<>();
    for (Inlay<?> inlay : myInlays) {
      if (!inlay.isBlock() && inlay.getOffset() >= startOffset && inlay.getOffset() <= endOffset) result.add(inlay);
    }
    return result;
  }


  private <T extends EditorCustomElementRenderer> @Nullable Inlay<T> add(int offset, @NotNull T renderer, boolean block) {
    if (offset < 0 || offset > myEditor.getDocument().getTextLength()) return null;
    Inlay<T> inlay = new Inlay<>(this, myEditor.getDocument().createRangeMarker(offset, offset), renderer, block);
    myInlays.add(inlay);
    return inlay;
  }

  void remove(@NotNull Inlay<?> inlay) {
    myInlays.remove(inlay);
  }
}
