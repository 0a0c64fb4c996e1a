// Stand-in for the host platform's TextEditorProvider: makes a text editor (the plain editor) over a file's document.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class TextEditorProvider implements FileEditorProvider {
  private static final TextEditorProvider ourInstance = new TextEditorProvider();

  public static @NotNull TextEditorProvider getInstance() {
    return ourInstance;
  }

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return !file.isDirectory() && FileDocumentManager.getInstance().getDocument(file) != null;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) throw new IllegalArgumentException("not a text file: " + file.getPath());
    Editor editor = EditorFactory.getInstance().createEditor(document, project, file, false);
    return new PlainTextEditor(editor, file);
  }

  private static final com.intellij.openapi.util.Key<TextEditor> TEXT_EDITOR_KEY = com.intellij.openapi.util.Key.create("TextEditorProvider.textEditor");

  /** The text editor around the editor, made once and kept with it. */
  public @NotNull TextEditor getTextEditor(@NotNull Editor editor) {
    TextEditor textEditor = editor.getUserData(TEXT_EDITOR_KEY);
    if (textEditor == null) {
      textEditor = new PlainTextEditor(editor, editor.getVirtualFile());
      editor.putUserData(TEXT_EDITOR_KEY, textEditor);
    }
    return textEditor;
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return "text-editor";
  }

  /** The caret offset saved in the element's "caret-offset" attribute (0 where there is none). */
  @Override
  public @NotNull com.intellij.openapi.fileEditor.FileEditorState readState(@NotNull org.jdom.Element sourceElement, @NotNull Project project,
                                                                          @NotNull VirtualFile file) {
    // The state here is a single caret offset in a "caret-offset" attribute, whereas the
    // platform's text editor state saves its carets by line and column.
    String offset = sourceElement.getAttributeValue("caret-offset");
    return new TextEditorState(offset == null ? 0 : Integer.parseInt(offset));
  }

  @Override
  public void writeState(@NotNull com.intellij.openapi.fileEditor.FileEditorState state, @NotNull Project project,
                         @NotNull org.jdom.Element targetElement) {
    if (state instanceof TextEditorState textState) targetElement.setAttribute("caret-offset", String.valueOf(textState.getCaretOffset()));
  }

  private static final class PlainTextEditor extends UserDataHolderBase implements TextEditor {
    private final Editor myEditor;
    private final VirtualFile myFile;
    private boolean myDisposed;

    private PlainTextEditor(@NotNull Editor editor, VirtualFile file) {
      myEditor = editor;
      myFile = file;
    }

    @Override
    public @NotNull Editor getEditor() {
      return myEditor;
    }

    @Override
    public VirtualFile getFile() {
      return myFile;
    }

    @Override
    public JComponent getComponent() {
      return myEditor.getComponent();
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return myEditor.getContentComponent();
    }

    @Override
    public String getName() {
      return "Text";
    }

    @Override
    public boolean isModified() {
      // Always false here; the platform's text editor reports whether its document has unsaved
      // changes.
      return false;
    }

    @Override
    public boolean isValid() {
      return !myDisposed && (myFile == null || myFile.isValid());
    }

    @Override
    public void dispose() {
      if (!myDisposed) {
        myDisposed = true;
        EditorFactory.getInstance().releaseEditor(myEditor);
      }
    }
  }
}
