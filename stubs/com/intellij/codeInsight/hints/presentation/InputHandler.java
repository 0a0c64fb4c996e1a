// Stand-in for the host platform's inlay InputHandler: mouse events over an inlay, in the inlay's coordinates.
package com.intellij.codeInsight.hints.presentation;

import org.jetbrains.annotations.NotNull;

import java.awt.Point;
import java.awt.event.MouseEvent;

public interface InputHandler {
  default void mouseClicked(@NotNull MouseEvent event, @NotNull Point translated) {
  }

  default void mouseMoved(@NotNull MouseEvent event, @NotNull Point translated) {
  }

  default void mouseExited() {
  }
}
