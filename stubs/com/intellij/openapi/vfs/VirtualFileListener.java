// Stand-in for the host platform's VirtualFileListener: hears changes of single files (contents saved, deletion).
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public interface VirtualFileListener extends java.util.EventListener {
  default void contentsChanged(@NotNull VirtualFileEvent event) {
  }

  default void beforeFileDeletion(@NotNull VirtualFileEvent event) {
  }
}
