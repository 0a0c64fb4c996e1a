// Stand-in for the host platform's IndexedFile: a file as the indexes see it.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexedFile {
  @NotNull VirtualFile getFile();

  /** The project the file is indexed for; null when it is indexed for none (the stand-in's file contents). */
  default @Nullable Project getProject() {
    return null;
  }
}
