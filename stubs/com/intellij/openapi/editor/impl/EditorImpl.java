// Stand-in for the host platform's EditorImpl: the Swing editor, here only the cursor that requestors set over its content.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.openapi.editor.ScrollingModel;

import java.awt.Cursor;

import javax.swing.JScrollPane;

public abstract class EditorImpl implements Editor {
  /**
   * Shows the cursor over the editor's content; null gives the default cursor back.
   */
  public void setCustomCursor(@NotNull Object requestor, @Nullable Cursor cursor) {
    getContentComponent().setCursor(cursor);
  }

  private JScrollPane myScrollPane;

  /**
   * The scroll pane around the content component, made on first request.
   */
  public @NotNull JScrollPane getScrollPane() {
    if (myScrollPane == null) myScrollPane = new JScrollPane(getContentComponent());
    return myScrollPane;
  }

  /**
   * The visible area is the content component's visible rectangle.
   */
  public @NotNull ScrollingModel getScrollingModel() {
    return () -> getContentComponent().getVisibleRect();
  }
}
