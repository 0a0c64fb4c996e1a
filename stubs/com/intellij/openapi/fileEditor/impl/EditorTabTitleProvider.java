// Stand-in for the host platform's EditorTabTitleProvider: gives the title of an editor tab for a file, or null for the default.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EditorTabTitleProvider {
  @Nullable
  String getEditorTabTitle(@NotNull Project project, @NotNull VirtualFile file);
}
