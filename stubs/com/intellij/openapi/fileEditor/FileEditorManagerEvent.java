// Stand-in for the host platform's FileEditorManagerEvent: the file and editor selected before and after a selection change.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileEditorManagerEvent {
  private final FileEditorManager myManager;
  private final VirtualFile myNewFile;
  private final FileEditor myNewEditor;

  public FileEditorManagerEvent(@NotNull FileEditorManager manager, @Nullable VirtualFile newFile, @Nullable FileEditor newEditor) {
    myManager = manager;
    myNewFile = newFile;
    myNewEditor = newEditor;
  }

  public @NotNull FileEditorManager getManager() {
    return myManager;
  }

  public @Nullable VirtualFile getNewFile() {
    return myNewFile;
  }

  public @Nullable FileEditor getNewEditor() {
    return myNewEditor;
  }
}
