// Stand-in for the host platform's ProjectFileOrDirOrigin: a set of scanned files that is one project file or directory.
package com.intellij.util.indexing.roots.kind;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface ProjectFileOrDirOrigin extends IndexableSetOrigin {
  @NotNull VirtualFile getFileOrDir();
}
