// Stand-in for the host platform's OpenFileDescriptor: a file (and offset) to open in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file) {
    this(project, file, -1);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public int getOffset() {
    return myOffset;
  }

  @Override
  public void navigate(boolean requestFocus) {
    FileEditorOpenOptions options = requestFocus ? new FileEditorOpenOptions().withRequestFocus() : new FileEditorOpenOptions();
    // The file is opened but its caret is not moved to the offset, unlike the platform, which
    // navigates to it in the opened editor.
    FileEditorManagerEx.getInstanceEx(myProject).openFile(myFile, null, options);
  }

  @Override
  public boolean canNavigate() {
    return myFile.isValid();
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  /** Moves the editor's caret to the descriptor's offset. */
  public void navigateIn(@NotNull com.intellij.openapi.editor.Editor editor) {
    editor.getCaretModel().moveToOffset(Math.min(Math.max(myOffset, 0), editor.getDocument().getTextLength()));
  }
}
