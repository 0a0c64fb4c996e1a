// Stand-in for the host platform's LineMarkerRenderer: paints a range highlighter's mark in the gutter.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface LineMarkerRenderer {
  void paint(@NotNull Editor editor, @NotNull Graphics g, @NotNull Rectangle r);
}
