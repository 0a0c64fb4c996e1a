/*
 * Shows a note node's text as a label filling a panel with a 4-pixel empty border, and keeps the
 * note and its builder for callers.
 */
package com.intellij.uml.core.renderers;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The component that shows a note node: its text, in a padded panel.
 */
public class UmlNoteContainer extends JPanel {
  private final @NotNull DiagramNoteNode myNoteNode;
  private final @NotNull DiagramBuilder myBuilder;

  public UmlNoteContainer(@NotNull DiagramNoteNode noteNode, @NotNull DiagramBuilder builder, @NotNull Point mouseLocation) {
    super(new BorderLayout());
    myNoteNode = noteNode;
    myBuilder = builder;
    // JBUI scales the empty border for the screen, so the 4 is in unscaled pixels.
    setBorder(JBUI.Borders.empty(4));
    add(new JLabel(noteNode.getNoteText()), BorderLayout.CENTER);
  }

  public @NotNull DiagramNoteNode getNoteNode() {
    return myNoteNode;
  }

  public @NotNull DiagramBuilder getBuilder() {
    return myBuilder;
  }
}
