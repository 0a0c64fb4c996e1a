// Stand-in for the host platform's FilePath: the path of a file under version control, which may not exist on disk.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FilePath {
  @NotNull String getPath();

  @Nullable VirtualFile getVirtualFile();

  default @NotNull String getName() {
    String path = getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  default @NotNull com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }
}
