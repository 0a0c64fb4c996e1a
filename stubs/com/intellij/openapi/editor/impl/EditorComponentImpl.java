// Stand-in for the host platform's EditorComponentImpl: the Swing component that shows an editor's text.
package com.intellij.openapi.editor.impl;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class EditorComponentImpl extends JComponent {
  private final EditorImpl myEditor;

  public EditorComponentImpl(@NotNull EditorImpl editor) {
    myEditor = editor;
  }

  public @NotNull EditorImpl getEditor() {
    return myEditor;
  }
}
