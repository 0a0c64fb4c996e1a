// Stand-in for the host platform's ReadonlyStatusHandler: asks to make files writable; here a file that is not writable stays read-only.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReadonlyStatusHandler {
  public static @NotNull ReadonlyStatusHandler getInstance(@NotNull Project project) {
    return new ReadonlyStatusHandler();
  }

  public @NotNull OperationStatus ensureFilesWritable(@NotNull Collection<? extends VirtualFile> files) {
    List<VirtualFile> readonly = new ArrayList<>();
    for (VirtualFile file : files) {
      if (!file.isWritable()) readonly.add(file);
    }
    return new OperationStatus(readonly);
  }

  public static class OperationStatus {
    private final List<VirtualFile> myReadonlyFiles;

    public OperationStatus(@NotNull List<VirtualFile> readonlyFiles) {
      myReadonlyFiles = readonlyFiles;
    }

    public boolean hasReadonlyFiles() {
      return !myReadonlyFiles.isEmpty();
    }

    /** Names the read-only files, for the user. */
    public @NotNull String getReadonlyFilesMessage() {
      StringBuilder message = new StringBuilder("Read-only files:");
      for (VirtualFile file : myReadonlyFiles) message.append(' ').append(file.getPresentableUrl());
      return message.toString();
    }
  }
}
