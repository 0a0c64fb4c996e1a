// Stand-in for the host platform's UnknownFileType: a file no registered file type claims.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class UnknownFileType implements FileType {
  public static final UnknownFileType INSTANCE = new UnknownFileType();

  private UnknownFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "UNKNOWN";
  }

  @Override
  public @NotNull String getDescription() {
    return "Unknown";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "";
  }

  /**
   * Null in this stub; the platform gives its own unknown file type icon.
   */
  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean isBinary() {
    return true;
  }
}
