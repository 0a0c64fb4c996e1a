// Stand-in for the host platform's Editor: a document shown with a caret and a selection (see host.PlainEditor).
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
  Editor[] EMPTY_ARRAY = new Editor[0];

  @NotNull Document getDocument();

  @Nullable Project getProject();

  default @Nullable VirtualFile getVirtualFile() {
    return null;
  }

  boolean isViewer();

  /** The height of the editor font above its baseline, in pixels. */
  default int getAscent() {
    JComponent component = getComponent();
    return component.getFontMetrics(component.getFont() != null ? component.getFont() : new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12)).getAscent();
  }

  boolean isDisposed();

  @NotNull JComponent getComponent();

  /**
   * The editor's view settings, kept with the editor.
   */
  default @NotNull EditorSettings getSettings() {
    EditorSettings settings = getUserData(EditorSettings.KEY);
    if (settings == null) {
      settings = new EditorSettings();
      putUserData(EditorSettings.KEY, settings);
    }
    return settings;
  }

  @NotNull JComponent getContentComponent();

  @NotNull CaretModel getCaretModel();

  /** The highlighter that colours the text, kept with the editor. */
  default com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    return getUserData(com.intellij.openapi.editor.ex.EditorEx.HIGHLIGHTER_KEY);
  }

  @NotNull SelectionModel getSelectionModel();

  /** The editor's fold regions, kept with the editor. */
  default @NotNull FoldingModel getFoldingModel() {
    FoldingModel model = getUserData(FOLDING_MODEL_KEY);
    if (model == null) {
      model = new com.intellij.openapi.editor.impl.FoldingModelImpl(this);
      putUserData(FOLDING_MODEL_KEY, model);
    }
    return model;
  }

  com.intellij.openapi.util.Key<FoldingModel> FOLDING_MODEL_KEY = com.intellij.openapi.util.Key.create("Editor.foldingModel");

  default @NotNull com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme();
  }

  default int getLineHeight() {
    return 16;
  }

  default boolean isOneLineMode() {
    return false;
  }

  default boolean isInsertMode() {
    return true;
  }

  default boolean isColumnMode() {
    return false;
  }

  default @NotNull LogicalPosition offsetToLogicalPosition(int offset) {
    Document document = getDocument();
    int clamped = Math.max(0, Math.min(offset, document.getTextLength()));
    int line = document.getLineNumber(clamped);
    return new LogicalPosition(line, clamped - document.getLineStartOffset(line));
  }

  default int logicalPositionToOffset(@NotNull LogicalPosition pos) {
    Document document = getDocument();
    if (document.getLineCount() == 0) return 0;
    int line = Math.max(0, Math.min(pos.line, document.getLineCount() - 1));
    int start = document.getLineStartOffset(line);
    return Math.min(start + pos.column, document.getLineEndOffset(line));
  }

  default @NotNull VisualPosition offsetToVisualPosition(int offset) {
    LogicalPosition position = offsetToLogicalPosition(offset);
    return new VisualPosition(position.line, position.column);
  }

  default @NotNull LogicalPosition visualToLogicalPosition(@NotNull VisualPosition visiblePos) {
    return new LogicalPosition(visiblePos.line, visiblePos.column);
  }

  default @NotNull VisualPosition logicalToVisualPosition(@NotNull LogicalPosition logicalPos) {
    return new VisualPosition(logicalPos.line, logicalPos.column);
  }

  /** The highlighters over the editor's text: the document's markup model here. */
  default @NotNull com.intellij.openapi.editor.markup.MarkupModel getMarkupModel() {
    return com.intellij.openapi.editor.impl.DocumentMarkupModel.forDocument(getDocument(), getProject(), true);
  }

  /** The logical position at a point of the content component (for a text component, the text under the point). */
  default @NotNull LogicalPosition xyToLogicalPosition(@NotNull java.awt.Point point) {
    JComponent content = getContentComponent();
    if (content instanceof javax.swing.text.JTextComponent) {
      return offsetToLogicalPosition(((javax.swing.text.JTextComponent)content).viewToModel2D(point));
    }
    return new LogicalPosition(0, 0);
  }

  default @NotNull VisualPosition xyToVisualPosition(@NotNull java.awt.Point point) {
    return logicalToVisualPosition(xyToLogicalPosition(point));
  }

  /** Tells the listener of mouse presses, clicks, releases, entries and exits over the editor's content component. */
  default void addEditorMouseListener(@NotNull com.intellij.openapi.editor.event.EditorMouseListener listener) {
    Editor editor = this;
    getContentComponent().addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mousePressed(java.awt.event.MouseEvent e) {
        listener.mousePressed(new com.intellij.openapi.editor.event.EditorMouseEvent(editor, e));
      }

      @Override
      public void mouseClicked(java.awt.event.MouseEvent e) {
        listener.mouseClicked(new com.intellij.openapi.editor.event.EditorMouseEvent(editor, e));
      }

      @Override
      public void mouseReleased(java.awt.event.MouseEvent e) {
        listener.mouseReleased(new com.intellij.openapi.editor.event.EditorMouseEvent(editor, e));
      }

      @Override
      public void mouseEntered(java.awt.event.MouseEvent e) {
        listener.mouseEntered(new com.intellij.openapi.editor.event.EditorMouseEvent(editor, e));
      }

      @Override
      public void mouseExited(java.awt.event.MouseEvent e) {
        listener.mouseExited(new com.intellij.openapi.editor.event.EditorMouseEvent(editor, e));
      }
    });
  }

  /** Tells the listener of mouse moves and drags over the editor's content component. */
  default void addEditorMouseMotionListener(@NotNull com.intellij.openapi.editor.event.EditorMouseMotionListener listener) {
    Editor editor = this;
    getContentComponent().addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      @Override
      public void mouseMoved(java.awt.event.MouseEvent e) {
        listener.mouseMoved(new com.intellij.openapi.editor.event.EditorMouseEvent(editor, e));
      }

      @Override
      public void mouseDragged(java.awt.event.MouseEvent e) {
        listener.mouseDragged(new com.intellij.openapi.editor.event.EditorMouseEvent(editor, e));
      }
    });
  }

  /** The inlays shown in this editor; kept with the editor's user data. */
  default @NotNull InlayModel getInlayModel() {
    InlayModel model = getUserData(InlayModel.KEY);
    if (model == null) {
      model = new com.intellij.openapi.editor.impl.InlayModelImpl(this);
      putUserData(InlayModel.KEY, model);
    }
    return model;
  }

  /** The editor's gutter: a plain one here, with no painted component. */
  default @NotNull EditorGutter getGutter() {
    return new EditorGutter() {
    };
  }

  /** The y coordinate of the top of the visual line. */
  default int visualLineToY(int visualLine) {
    return visualLine * getLineHeight();
  }

  /** The visual line at the y coordinate. */
  default int yToVisualLine(int y) {
    return Math.max(0, y) / getLineHeight();
  }

  /** The scrolling of the editor: its visible area is the content component's visible rectangle. */
  default @NotNull ScrollingModel getScrollingModel() {
    return () -> getContentComponent().getVisibleRect();
  }
}
