// Stand-in for the host platform's ContentIteratorEx: a content walk's visitor that may also skip a directory's children.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.TreeNodeProcessingResult;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ContentIteratorEx extends ContentIterator {
  @NotNull TreeNodeProcessingResult processFileEx(@NotNull VirtualFile fileOrDir);

  @Override
  default boolean processFile(@NotNull VirtualFile fileOrDir) {
    return processFileEx(fileOrDir) != TreeNodeProcessingResult.STOP;
  }
}
