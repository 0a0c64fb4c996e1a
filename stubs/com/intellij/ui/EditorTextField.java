// Stand-in for the host platform's EditorTextField: a text field with an editor inside.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.util.LineSeparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;

public class EditorTextField extends JPanel implements com.intellij.openapi.actionSystem.DataProvider, TextAccessor {
  private Document myDocument;
  private Editor myEditor;
  private boolean myIsViewer;
  private String myPlaceholder;
  private com.intellij.openapi.project.Project myProject;

  public EditorTextField() {
  }

  public EditorTextField(@Nullable Document document, @Nullable com.intellij.openapi.project.Project project,
                         @Nullable com.intellij.openapi.fileTypes.FileType fileType, boolean isViewer, boolean oneLineMode) {
    myDocument = document;
    myProject = project;
    myIsViewer = isViewer;
  }

  /** Whether the field takes its font from the look and feel; the plain editor here has one font either way. */
  public void setFontInheritedFromLAF(boolean value) {
  }

  /** The field's editor is released when the disposable is disposed. */
  public void setDisposedWith(@NotNull com.intellij.openapi.Disposable disposable) {
    com.intellij.openapi.util.Disposer.register(disposable, () -> {
      if (myEditor != null) EditorFactory.getInstance().releaseEditor(myEditor);
      myEditor = null;
    });
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    return null;
  }

  /** The text shown while the field is empty. */
  public void setPlaceholder(@Nullable String text) {
    myPlaceholder = text;
  }

  public boolean isViewer() {
    return myIsViewer;
  }

  /** A viewer's editor shows the text read-only; takes effect when the editor is next made. */
  public void setViewer(boolean isViewer) {
    myIsViewer = isViewer;
  }

  /** Makes the editor over the field's document; subclasses adjust it. */
  protected @NotNull com.intellij.openapi.editor.ex.EditorEx createEditor() {
    return (com.intellij.openapi.editor.ex.EditorEx)EditorFactory.getInstance().createEditor(getDocument(), myProject, (com.intellij.openapi.vfs.VirtualFile)null, myIsViewer);
  }

  public @NotNull Document getDocument() {
    if (myDocument == null) myDocument = EditorFactory.getInstance().createDocument("");
    return myDocument;
  }

  /** Puts [document] in the field; a shown field shows a new editor over it in place of the old one, else the editor is made anew on the next request. */
  public void setDocument(@NotNull Document document) {
    myDocument = document;
    Editor old = myEditor;
    myEditor = null;
    if (old == null || getComponentCount() == 0) return;
    remove(old.getComponent());
    EditorFactory.getInstance().releaseEditor(old);
    add(getEditor().getComponent());
    revalidate();
    repaint();
  }

  /** The editor over the field's document, created on first request. */
  public @Nullable Editor getEditor() {
    if (myEditor == null) myEditor = createEditor();
    return myEditor;
  }

  /** The editor over the field's document; with initializeIfNeeded false, null until it is made. */
  public @Nullable Editor getEditor(boolean initializeIfNeeded) {
    return initializeIfNeeded ? getEditor() : myEditor;
  }

  public @NotNull javax.swing.JComponent getComponent() {
    return this;
  }

  /** Shown, the field holds its editor's component. */
  @Override
  public void addNotify() {
    if (getComponentCount() == 0) {
      setLayout(new java.awt.BorderLayout());
      add(getEditor().getComponent());
    }
    super.addNotify();
  }

  public void setCaretPosition(int position) {
    Editor editor = getEditor();
    if (editor != null) editor.getCaretModel().moveToOffset(position);
  }

  @Override
  public @NotNull String getText() {
    return getDocument().getText();
  }

  @Override
  public void setText(String text) {
    getDocument().setText(text == null ? "" : text);
  }

  /** The line separator the text uses, or null when it has none. */
  public static @Nullable LineSeparator detectLineSeparators(@Nullable Document document, @NotNull String text) {
    if (text.contains("\r\n")) return LineSeparator.CRLF;
    if (text.contains("\n")) return LineSeparator.LF;
    if (text.contains("\r")) return LineSeparator.CR;
    return null;
  }
}
