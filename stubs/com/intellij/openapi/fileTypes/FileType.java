// Stand-in for the host platform's FileType: a kind of file, by name and default extension.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  @NotNull String getName();

  @NotNull String getDescription();

  default @NotNull String getDisplayName() {
    return getName();
  }

  @NotNull String getDefaultExtension();

  @Nullable Icon getIcon();

  boolean isBinary();

  default boolean isReadOnly() {
    return false;
  }

  default @Nullable String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) {
    return null;
  }
}
