// Stand-in for the host platform's TextEditorWithPreview: a text editor shown beside a preview of its file (markdown); the stand-in shows the text editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public class TextEditorWithPreview extends UserDataHolderBase implements TextEditor {
  private final TextEditor myEditor;

  public TextEditorWithPreview(@NotNull TextEditor editor) {
    myEditor = editor;
  }

  /** Opens the file; its text editors come back wrapped with their preview, the others as they are. */
  public static FileEditor @NotNull [] openPreviewForFile(@NotNull Project project, @NotNull VirtualFile file) {
    List<FileEditor> result = new ArrayList<>();
    for (FileEditor editor : FileEditorManager.getInstance(project).openFile(file, true)) {
      result.add(editor instanceof TextEditor ? new TextEditorWithPreview((TextEditor)editor) : editor);
    }
    return result.toArray(new FileEditor[0]);
  }

  @Override
  public @NotNull Editor getEditor() {
    return myEditor.getEditor();
  }

  @Override
  public JComponent getComponent() {
    return myEditor.getComponent();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myEditor.getPreferredFocusedComponent();
  }

  @Override
  public String getName() {
    return "Editor and Preview";
  }

  @Override
  public boolean isModified() {
    return myEditor.isModified();
  }

  @Override
  public boolean isValid() {
    return myEditor.isValid();
  }

  @Override
  public VirtualFile getFile() {
    return myEditor.getFile();
  }

  @Override
  public void dispose() {
  }
}
