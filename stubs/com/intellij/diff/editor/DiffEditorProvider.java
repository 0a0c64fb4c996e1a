// Stand-in for the host platform's DiffEditorProvider: opens a ChainDiffVirtualFile in a diff editor.
package com.intellij.diff.editor;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class DiffEditorProvider implements FileEditorProvider {
  /**
   * Only a ChainDiffVirtualFile is accepted here, while the platform provider takes any diff
   * virtual file.
   */
  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return file instanceof ChainDiffVirtualFile;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    return new DiffRequestProcessorEditor(project, (ChainDiffVirtualFile)file);
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return "DiffEditor";
  }
}
