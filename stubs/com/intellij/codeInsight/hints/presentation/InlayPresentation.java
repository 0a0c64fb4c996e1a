// Stand-in for the host platform's InlayPresentation: what an inlay paints, with its size, and how it takes mouse events.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics2D;

public interface InlayPresentation extends InputHandler {
  int getWidth();

  int getHeight();

  void paint(@NotNull Graphics2D g, @NotNull TextAttributes attributes);
}
