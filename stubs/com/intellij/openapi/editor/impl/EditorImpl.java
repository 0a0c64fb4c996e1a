// Stand-in for the host platform's EditorImpl: the Swing editor, here only the cursor that requestors set over its content.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.openapi.editor.ScrollingModel;

import java.awt.Cursor;

import javax.swing.JScrollPane;

public abstract class EditorImpl extends com.intellij.openapi.util.UserDataHolderBase implements Editor {
  private boolean myCaretEnabled = true;
  private com.intellij.openapi.editor.highlighter.EditorHighlighter myHighlighter;

  public boolean isCaretEnabled() {
    return myCaretEnabled;
  }

  public void setCaretEnabled(boolean enabled) {
    myCaretEnabled = enabled;
  }

  public abstract void setViewer(boolean isViewer);

  /** The border of the editor's scroll pane. */
  public @Nullable javax.swing.border.Border getBorder() {
    return getScrollPane().getBorder();
  }

  public void setBorder(@Nullable javax.swing.border.Border border) {
    getScrollPane().setBorder(border);
  }

  /** The highlighter set last, else one for the file's type (plain text without a file), over the document's current text. */
  public @NotNull com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    if (myHighlighter == null) {
      com.intellij.openapi.fileTypes.FileType fileType = getVirtualFile() != null ? getVirtualFile().getFileType()
                                                                                  : com.intellij.openapi.fileTypes.PlainTextFileType.INSTANCE;
      myHighlighter = com.intellij.openapi.editor.highlighter.EditorHighlighterFactory.getInstance().createEditorHighlighter(getProject(), fileType);
    }
    myHighlighter.setText(getDocument().getImmutableCharSequence());
    return myHighlighter;
  }

  public void setHighlighter(@NotNull com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter) {
    myHighlighter = highlighter;
  }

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

  private final com.intellij.openapi.Disposable myDisposable = com.intellij.openapi.util.Disposer.newDisposable("EditorImpl");

  /** Disposed when the editor is released. */
  public @NotNull com.intellij.openapi.Disposable getDisposable() {
    return myDisposable;
  }
}
