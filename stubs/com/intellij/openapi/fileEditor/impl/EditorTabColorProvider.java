// Stand-in for the host platform's EditorTabColorProvider: colours an editor tab (extension point
// com.intellij.editorTabColorProvider); the stand-in has no tabs to colour.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public interface EditorTabColorProvider {
  @Nullable Color getEditorTabColor(@NotNull Project project, @NotNull VirtualFile file);
}
