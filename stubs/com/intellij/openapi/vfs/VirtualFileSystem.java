// Stand-in for the host platform's VirtualFileSystem: finds VirtualFiles by path for one protocol.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public abstract class VirtualFileSystem {
  public abstract @NotNull String getProtocol();

  public abstract @Nullable VirtualFile findFileByPath(@NotNull String path);

  public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) {
    return findFileByPath(path);
  }

  public void refresh(boolean asynchronous) {
  }

  public boolean isReadOnly() {
    return false;
  }

  /** The file's path on disk, or null where it has none. */
  public @Nullable Path getNioPath(@NotNull VirtualFile file) {
    try {
      return file.toNioPath();
    }
    catch (UnsupportedOperationException e) {
      return null;
    }
  }

  public @NotNull String extractPresentableUrl(@NotNull String path) {
    return path;
  }
}
