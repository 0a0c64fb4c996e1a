// Stand-in for the host platform's OpenFileAction: opens a file in an editor of the project.
package com.intellij.ide.actions;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class OpenFileAction {
  private OpenFileAction() {
  }

  public static void openFile(@NotNull VirtualFile file, @NotNull Project project) {
    FileEditorManager.getInstance(project).openFile(file, true);
  }
}
