package com.intellij.diagram.components;

import com.intellij.ui.CellRendererPanel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Look of the parts of a node container: only the panels paint a background, the rest let it show through.
 */
public final class DiagramContainerUi {
  private static final DiagramContainerUi INSTANCE = new DiagramContainerUi();

  private DiagramContainerUi() {
  }

  public static @NotNull DiagramContainerUi getInstance() {
    return INSTANCE;
  }

  public void paintNoBackground(@NotNull JComponent component) {
    if (!(component instanceof CellRendererPanel)) {
      component.setOpaque(false);
    }
  }
}
