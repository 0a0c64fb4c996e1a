// Stand-in for the host platform's FilePath: the path of a file under version control, which may not exist on disk.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FilePath {
  @NotNull String getPath();

  @Nullable VirtualFile getVirtualFile();

  /** Whether the path is a folder: by default, whether a folder stands there on disk. */
  default boolean isDirectory() {
    VirtualFile file = getVirtualFile();
    return file != null && file.isDirectory();
  }

  /** The folder holding the path; null for a path without one. */
  default @Nullable FilePath getParentPath() {
    String path = getPath();
    int slash = path.lastIndexOf('/');
    return slash <= 0 ? null : com.intellij.vcsUtil.VcsUtil.getFilePath(path.substring(0, slash), true);
  }

  default @NotNull String getName() {
    String path = getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  default @NotNull com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }
}
