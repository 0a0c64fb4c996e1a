// Stand-in for the host platform's VirtualFilePointerListener: told before and after file pointers become valid or invalid.
package com.intellij.openapi.vfs.pointers;

import org.jetbrains.annotations.NotNull;

public interface VirtualFilePointerListener {
  default void beforeValidityChanged(@NotNull VirtualFilePointer @NotNull [] pointers) {
  }

  default void validityChanged(@NotNull VirtualFilePointer @NotNull [] pointers) {
  }
}
