// Stand-in for the host platform's SubstitutedFileType: a file type that a language substitutor put in place of the file's own.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class SubstitutedFileType implements FileType {
  private final @NotNull FileType myFileType;

  private SubstitutedFileType(@NotNull FileType substitutionFileType) {
    myFileType = substitutionFileType;
  }

  /** The stand-in host has no language substitutors, so a file keeps its own type. */
  public static @NotNull FileType substituteFileType(@NotNull VirtualFile file, @NotNull FileType fileType, @Nullable Project project) {
    return fileType;
  }

  public @NotNull FileType getFileType() {
    return myFileType;
  }

  @Override
  public @NotNull String getName() {
    return myFileType.getName();
  }

  @Override
  public @NotNull String getDescription() {
    return myFileType.getDescription();
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return myFileType.getDefaultExtension();
  }

  @Override
  public @Nullable Icon getIcon() {
    return myFileType.getIcon();
  }

  @Override
  public boolean isBinary() {
    return myFileType.isBinary();
  }
}
