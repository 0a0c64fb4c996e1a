// Stand-in for the host platform's FakeFileType: a file type that recognises files by something other than their name.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class FakeFileType implements FileType {
  public abstract boolean isMyFileType(@NotNull VirtualFile file);

  @Override
  public @NotNull String getDefaultExtension() {
    return "";
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
