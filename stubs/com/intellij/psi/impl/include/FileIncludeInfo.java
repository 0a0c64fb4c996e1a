// Stand-in for the host platform's FileIncludeInfo: one include directive of a file, by the included file's name or path.
package com.intellij.psi.impl.include;

import org.jetbrains.annotations.NotNull;

public class FileIncludeInfo {
  public final String fileName;
  public final String path;

  public FileIncludeInfo(@NotNull String path) {
    this.path = path;
    this.fileName = path.substring(path.lastIndexOf('/') + 1);
  }
}
