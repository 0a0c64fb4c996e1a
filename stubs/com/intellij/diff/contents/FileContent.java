// Stand-in for the host platform's FileContent: a diff side that shows a file.
package com.intellij.diff.contents;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileContent extends DiffContent {
  @NotNull VirtualFile getFile();
}
