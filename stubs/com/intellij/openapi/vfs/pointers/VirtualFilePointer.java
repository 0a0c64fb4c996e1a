// Stand-in for the host platform's VirtualFilePointer: a reference to a file by its URL that survives the file being deleted and recreated.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VirtualFilePointer {
  VirtualFilePointer[] EMPTY_ARRAY = new VirtualFilePointer[0];

  @NotNull String getUrl();

  @Nullable VirtualFile getFile();

  boolean isValid();
}
