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

  /** Whether accept must run under a read lock. */
  default boolean acceptRequiresReadAction() {
    return true;
  }

  /** The editor state saved in the element. */
  default @NotNull FileEditorState readState(@NotNull org.jdom.Element sourceElement, @NotNull Project project, @NotNull VirtualFile file) {
    return FileEditorState.INSTANCE;
  }

  /** Saves the editor state into the element. */
  default void writeState(@NotNull FileEditorState state, @NotNull Project project, @NotNull org.jdom.Element targetElement) {
  }

  /** How the provider's editor stands to the default (text) editor. */
  default @NotNull FileEditorPolicy getPolicy() {
    return FileEditorPolicy.NONE;
  }
}
