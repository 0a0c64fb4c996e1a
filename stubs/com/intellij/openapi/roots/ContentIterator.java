// Stand-in for the host platform's ContentIterator: called for each file of a walk over project content.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ContentIterator {
  /** Returns false to stop the walk. */
  boolean processFile(@NotNull VirtualFile fileOrDir);
}
