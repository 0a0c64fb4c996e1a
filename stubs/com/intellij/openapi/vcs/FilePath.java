// Stand-in for the host platform's FilePath: the path of a file under version control, which may not exist on disk.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FilePath {
  @NotNull String getPath();

  @Nullable VirtualFile getVirtualFile();
}
