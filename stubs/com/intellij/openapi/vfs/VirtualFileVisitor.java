// Stand-in for the host platform's VirtualFileVisitor: visits a file tree, choosing per folder whether to go into it.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public abstract class VirtualFileVisitor<T> {
  /** Called for each file and folder; false leaves out the folder's children. */
  public boolean visitFile(@NotNull VirtualFile file) {
    return true;
  }
}
