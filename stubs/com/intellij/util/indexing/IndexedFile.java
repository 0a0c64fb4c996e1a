// Stand-in for the host platform's IndexedFile: a file as the indexes see it.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface IndexedFile {
  @NotNull VirtualFile getFile();
}
