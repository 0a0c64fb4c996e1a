// Stand-in for the host platform's FileTypeRegistry: file types by name, extension and file (see FileTypeManager).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileTypeRegistry {
  public static @NotNull FileTypeRegistry getInstance() {
    return FileTypeManager.getInstance();
  }

  public abstract FileType @NotNull [] getRegisteredFileTypes();

  public abstract @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file);

  public abstract FileType getFileTypeByFileName(@NotNull CharSequence fileName);

  public abstract @NotNull FileType getFileTypeByExtension(@NotNull String extension);

  public abstract @Nullable FileType findFileTypeByName(@NotNull String fileTypeName);

  public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) {
    return getFileTypeByFile(file) == type;
  }

  public boolean isFileIgnored(@NotNull VirtualFile file) {
    // Always false in this stub; the platform reports files whose names match its ignored-files
    // patterns.
    return false;
  }
}
