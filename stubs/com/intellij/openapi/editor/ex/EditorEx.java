// Stand-in for the host platform's EditorEx: the full editor (the plain editor here is one).
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface EditorEx extends Editor {
  /** The scroll pane around the editor's content. */
  default @org.jetbrains.annotations.NotNull javax.swing.JScrollPane getScrollPane() {
    javax.swing.JScrollPane pane = (javax.swing.JScrollPane)javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, getContentComponent());
    return pane != null ? pane : new javax.swing.JScrollPane();
  }
}
