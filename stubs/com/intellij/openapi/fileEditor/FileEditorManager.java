// Stand-in for the host platform's FileEditorManager: the project's open editors (see FileEditorManagerEx; no tab window is shown).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class FileEditorManager {
  /** A client property of a panel above an editor: no separator line is drawn between them. */
  public static final com.intellij.openapi.util.Key<Boolean> SEPARATOR_DISABLED = com.intellij.openapi.util.Key.create("FileEditorSeparatorDisabled");
  public static @NotNull FileEditorManager getInstance(@NotNull Project project) {
    return FileEditorManagerEx.getInstanceEx(project);
  }

  /** Redraws the file's tab title and icon; there are no tabs here. */
  public void updateFilePresentation(@NotNull VirtualFile file) {
  }

  public abstract VirtualFile @NotNull [] getOpenFiles();

  /** The first editor of the file opened last, or null when no file is open. */
  public abstract @org.jetbrains.annotations.Nullable FileEditor getSelectedEditor();

  /** The text editor of the selected file, or null when it has none. */
  public abstract @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.Editor getSelectedTextEditor();

  /** Opens the file in its editors (or finds them open) and returns them. */
  public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor) {
    com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions options = new com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions();
    if (focusEditor) options = options.withRequestFocus();
    return ((FileEditorManagerEx)this).openFile(file, null, options).getAllEditors().toArray(new FileEditor[0]);
  }
}
