// Stand-in for the host platform's ContentEntry: one content root of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public class ContentEntry {
  private final VirtualFile myFile;

  public ContentEntry(@Nullable VirtualFile file) {
    myFile = file;
  }

  public @Nullable VirtualFile getFile() {
    return myFile;
  }
}
