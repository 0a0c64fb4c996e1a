// Stand-in for the host platform's asar FileItem: a file inside an asar archive, at an offset of the archive.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

public final class FileItem {
  private final String myName;
  private final int mySize;
  private final int myOffset;

  public FileItem(@NotNull String name, int size, int offset) {
    myName = name;
    mySize = size;
    myOffset = offset;
  }

  public @NotNull String getName() {
    return myName;
  }

  public int getSize() {
    return mySize;
  }

  /** The offset of the file's bytes from the start of the archive. */
  public int getOffset() {
    return myOffset;
  }
}
