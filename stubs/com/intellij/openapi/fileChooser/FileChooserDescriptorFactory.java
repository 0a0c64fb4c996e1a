// Stand-in for the host platform's FileChooserDescriptorFactory: the usual file chooser descriptors.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {
  }

  public static @NotNull FileChooserDescriptor createSingleFileDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  public static @NotNull FileChooserDescriptor createSingleFileDescriptor(@NotNull FileType fileType) {
    return createSingleFileDescriptor().withFileFilter(fileType);
  }

  public static @NotNull FileChooserDescriptor createSingleLocalFileDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  public static @NotNull FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true, false, false, false, false);
  }

  /**
   * This stub allows plain files only, unlike the platform, which on macOS also lets an
   * application bundle folder be chosen.
   */
  public static @NotNull FileChooserDescriptor createSingleFileOrExecutableAppDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  public static @NotNull FileChooserDescriptor createSingleFileOrFolderDescriptor() {
    return new FileChooserDescriptor(true, true, false, false, false, false);
  }

  public static @NotNull FileChooserDescriptor createSingleFileNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }
}
