// Stand-in for the host platform's SequencePresentation: inlay presentations laid out left to right.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics2D;
import java.util.List;

public class SequencePresentation extends BasePresentation {
  private final List<InlayPresentation> myPresentations;

  public SequencePresentation(@NotNull List<InlayPresentation> presentations) {
    myPresentations = presentations;
  }

  @Override
  public int getWidth() {
    return myPresentations.stream().mapToInt(InlayPresentation::getWidth).sum();
  }

  @Override
  public int getHeight() {
    return myPresentations.stream().mapToInt(InlayPresentation::getHeight).max().orElse(0);
  }

  @Override
  public void paint(@NotNull Graphics2D g, @NotNull TextAttributes attributes) {
    int x = 0;
    for (InlayPresentation presentation : myPresentations) {
      Graphics2D part = (Graphics2D)g.create();
      try {
        part.translate(x, 0);
        presentation.paint(part, attributes);
      }
      finally {
        part.dispose();
      }
      x += presentation.getWidth();
    }
  }

  /** A click goes to the presentation under it, in that presentation's coordinates. */
  @Override
  public void mouseClicked(@NotNull java.awt.event.MouseEvent event, @NotNull java.awt.Point translated) {
    // Only clicks are passed on here, so mouse moves and exits reach no part; the platform's
    // sequence also forwards them to the part under the mouse.
    int x = 0;
    for (InlayPresentation presentation : myPresentations) {
      if (translated.x < x + presentation.getWidth()) {
        presentation.mouseClicked(event, new java.awt.Point(translated.x - x, translated.y));
        return;
      }
      x += presentation.getWidth();
    }
  }
}
