// Stand-in for the host platform's EditorGutterComponentEx: the gutter as a Swing component that paints line markers.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.EditorGutter;

import javax.swing.JComponent;

public abstract class EditorGutterComponentEx extends JComponent implements EditorGutter {
  private boolean myPaintBackground = true;

  /** Whether the gutter paints its own background. */
  public void setPaintBackground(boolean value) {
    myPaintBackground = value;
  }

  /** The gutter mark painted at the point; the gutter here paints none. */
  public @org.jetbrains.annotations.Nullable Object getGutterRenderer(java.awt.Point p) {
    return null;
  }

  /** The x coordinate of the whitespace between the gutter's icon area and the editor text. */
  public int getWhitespaceSeparatorOffset() {
    return getWidth();
  }
}
