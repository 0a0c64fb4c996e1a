// Stand-in for the host platform's FileEditorProvider: says whether it can edit a file and creates the editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface FileEditorProvider {
  ExtensionPointName<FileEditorProvider> EP_FILE_EDITOR_PROVIDER = new ExtensionPointName<>("com.intellij.fileEditorProvider");
  Key<FileEditorProvider> KEY = Key.create("com.intellij.fileEditorProvider");

  boolean accept(@NotNull Project project, @NotNull VirtualFile file);

  @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file);

  @NotNull @NonNls String getEditorTypeId();
}
