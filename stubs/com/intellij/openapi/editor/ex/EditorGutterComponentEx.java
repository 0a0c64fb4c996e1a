// Stand-in for the host platform's EditorGutterComponentEx: the gutter as a Swing component that paints line markers.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.EditorGutter;

import javax.swing.JComponent;

public abstract class EditorGutterComponentEx extends JComponent implements EditorGutter {
  /** The x coordinate of the whitespace between the gutter's icon area and the editor text. */
  public int getWhitespaceSeparatorOffset() {
    return getWidth();
  }
}
