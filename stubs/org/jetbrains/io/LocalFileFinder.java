// Stand-in for the host platform's LocalFileFinder: finds a local file by an absolute path.
package org.jetbrains.io;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public final class LocalFileFinder {
  private LocalFileFinder() {
  }

  /** Null for relative paths and for paths where nothing exists. */
  public static @Nullable VirtualFile findFile(@NotNull String path) {
    if (!new File(path).isAbsolute()) return null;
    return LocalFileSystem.getInstance().findFileByPath(path);
  }

  /** False only for a Windows path whose drive doesn't exist. */
  public static boolean windowsDriveExists(@NotNull String path) {
    if (path.length() < 2 || path.charAt(1) != ':' || !Character.isLetter(path.charAt(0))) return true;
    return new java.io.File(path.substring(0, 2) + "\\").exists();
  }
}
