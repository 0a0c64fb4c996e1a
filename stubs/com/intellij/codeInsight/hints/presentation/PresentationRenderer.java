// Stand-in for the host platform's PresentationRenderer: renders an inlay presentation as an editor inlay.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import org.jetbrains.annotations.NotNull;

public class PresentationRenderer implements EditorCustomElementRenderer {
  private final InlayPresentation myPresentation;

  public PresentationRenderer(@NotNull InlayPresentation presentation) {
    myPresentation = presentation;
  }

  public @NotNull InlayPresentation getPresentation() {
    return myPresentation;
  }

  @Override
  public int calcWidthInPixels(@NotNull Inlay<?> inlay) {
    return myPresentation.getWidth();
  }
}
