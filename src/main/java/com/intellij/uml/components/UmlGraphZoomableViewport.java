package com.intellij.uml.components;

import com.intellij.diagram.DiagramBuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The panel that shows a diagram's graph view, in an editor tab or a popup.
 */
public class UmlGraphZoomableViewport extends JPanel {
  private final @NotNull DiagramBuilder myBuilder;

  public UmlGraphZoomableViewport(@NotNull DiagramBuilder builder) {
    super(new BorderLayout());
    myBuilder = builder;
    add(builder.getView().getJComponent(), BorderLayout.CENTER);
  }

  public @NotNull DiagramBuilder getBuilder() {
    return myBuilder;
  }
}
