// Stand-in for the host platform's LightFilePointer: a file pointer that simply holds the file.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LightFilePointer implements VirtualFilePointer {
  private final VirtualFile myFile;

  public LightFilePointer(@NotNull VirtualFile file) {
    myFile = file;
  }

  @Override
  public @NotNull String getUrl() {
    return myFile.getUrl();
  }

  @Override
  public @Nullable VirtualFile getFile() {
    return myFile.isValid() ? myFile : null;
  }

  @Override
  public boolean isValid() {
    return myFile.isValid();
  }
}
