// Stand-in for the host platform's PresentationRenderer: renders an inlay presentation as an editor inlay.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class PresentationRenderer implements EditorCustomElementRenderer, InputHandler {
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

  /**
   * The presentation paints at the region's top left corner.
   */
  @Override
  public void paint(@NotNull Inlay<?> inlay, @NotNull Graphics g, @NotNull Rectangle targetRegion, @NotNull TextAttributes textAttributes) {
    Graphics2D part = (Graphics2D)g.create();
    try {
      part.translate(targetRegion.x, targetRegion.y);
      myPresentation.paint(part, textAttributes);
    }
    finally {
      part.dispose();
    }
  }

  @Override
  public void mouseClicked(@NotNull MouseEvent event, @NotNull Point translated) {
    myPresentation.mouseClicked(event, translated);
  }

  @Override
  public void mouseMoved(@NotNull MouseEvent event, @NotNull Point translated) {
    myPresentation.mouseMoved(event, translated);
  }

  @Override
  public void mouseExited() {
    myPresentation.mouseExited();
  }
}
