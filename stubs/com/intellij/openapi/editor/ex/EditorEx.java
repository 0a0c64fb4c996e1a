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

  /** The file the editor shows. */
  void setFile(@org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile file);

  /** A viewer shows the text read-only. */
  void setViewer(boolean isViewer);

  /** The background of the text. */
  default java.awt.Color getBackgroundColor() {
    return getContentComponent().getBackground();
  }

  default void setBackgroundColor(java.awt.Color color) {
    getContentComponent().setBackground(color);
  }

  com.intellij.openapi.util.Key<EditorGutterComponentEx> GUTTER_COMPONENT_KEY = com.intellij.openapi.util.Key.create("EditorEx.gutterComponent");

  /** The gutter as a component, kept with the editor. */
  default @org.jetbrains.annotations.NotNull EditorGutterComponentEx getGutterComponentEx() {
    EditorGutterComponentEx gutter = getUserData(GUTTER_COMPONENT_KEY);
    if (gutter == null) {
      gutter = new EditorGutterComponentEx() {
      };
      putUserData(GUTTER_COMPONENT_KEY, gutter);
    }
    return gutter;
  }

  @Override
  default @org.jetbrains.annotations.NotNull com.intellij.openapi.editor.EditorGutter getGutter() {
    return getGutterComponentEx();
  }

  default void setHorizontalScrollbarVisible(boolean visible) {
    getScrollPane().setHorizontalScrollBarPolicy(visible ? javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
                                                         : javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }

  default void setVerticalScrollbarVisible(boolean visible) {
    getScrollPane().setVerticalScrollBarPolicy(visible ? javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
                                                       : javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
  }

  /** The scroll pane around the editor's content. */
  default @org.jetbrains.annotations.NotNull javax.swing.JScrollPane getScrollPane() {
    javax.swing.JScrollPane pane = (javax.swing.JScrollPane)javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, getContentComponent());
    return pane != null ? pane : new javax.swing.JScrollPane();
  }

  com.intellij.openapi.util.Key<com.intellij.openapi.editor.highlighter.EditorHighlighter> HIGHLIGHTER_KEY = com.intellij.openapi.util.Key.create("EditorEx.highlighter");

  /** The highlighter that colours the text, kept with the editor. */
  default com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    return getUserData(HIGHLIGHTER_KEY);
  }

  /** Types the event's character at the caret. */
  default void processKeyTyped(@org.jetbrains.annotations.NotNull java.awt.event.KeyEvent e) {
    int offset = getCaretModel().getOffset();
    getDocument().insertString(offset, String.valueOf(e.getKeyChar()));
    getCaretModel().moveToOffset(offset + 1);
  }

  default void setHighlighter(@org.jetbrains.annotations.NotNull com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter) {
    putUserData(HIGHLIGHTER_KEY, highlighter);
  }
}
