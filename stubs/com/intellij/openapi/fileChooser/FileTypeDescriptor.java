// Stand-in for the host platform's FileTypeDescriptor: a chooser descriptor for files of the given extensions.
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

public class FileTypeDescriptor extends FileChooserDescriptor {
  private final List<String> myExtensions;

  /** Extensions are given with or without their dot, e.g. ".xml" or "xml". */
  public FileTypeDescriptor(@NotNull String title, String @NotNull ... extensions) {
    super(true, false, false, false, false, extensions.length > 1);
    setTitle(title);
    myExtensions = Arrays.stream(extensions).map(extension -> extension.startsWith(".") ? extension.substring(1) : extension).toList();
    withFileFilter(file -> myExtensions.stream().anyMatch(extension -> extension.equalsIgnoreCase(file.getExtension())));
  }
}
