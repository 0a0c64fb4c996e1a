// Stand-in for the host platform's TempFileSystem (the in-memory file system of the host's tests): holds no files, as nothing here creates any.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TempFileSystem extends VirtualFileSystem {
  private static final TempFileSystem ourInstance = new TempFileSystem();

  public static @NotNull TempFileSystem getInstance() {
    return ourInstance;
  }

  @Override
  public @NotNull String getProtocol() {
    return "temp";
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    return null;
  }
}
