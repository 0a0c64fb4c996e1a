// Stand-in for the host platform's EditorEx: the full editor (the plain editor here is one).
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface EditorEx extends Editor {
  com.intellij.openapi.util.Key<javax.swing.JComponent> HEADER_COMPONENT_KEY = com.intellij.openapi.util.Key.create("EditorEx.headerComponent");

  /** The component shown above the text; kept with the editor. */
  default @org.jetbrains.annotations.Nullable javax.swing.JComponent getHeaderComponent() {
    return getUserData(HEADER_COMPONENT_KEY);
  }

  default void setHeaderComponent(@org.jetbrains.annotations.Nullable javax.swing.JComponent header) {
    putUserData(HEADER_COMPONENT_KEY, header);
  }

  @org.jetbrains.annotations.NotNull com.intellij.openapi.editor.ScrollingModel getScrollingModel();

  /** A viewer shows the text read-only. */
  void setViewer(boolean isViewer);

  /** The background of the text. */
  default java.awt.Color getBackgroundColor() {
    return getContentComponent().getBackground();
  }

  default void setBackgroundColor(java.awt.Color color) {
    getContentComponent().setBackground(color);
  }

  /** The scroll pane around the editor's content. */
  default @org.jetbrains.annotations.NotNull javax.swing.JScrollPane getScrollPane() {
    javax.swing.JScrollPane pane = (javax.swing.JScrollPane)javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, getContentComponent());
    return pane != null ? pane : new javax.swing.JScrollPane();
  }
}
