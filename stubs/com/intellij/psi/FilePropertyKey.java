// Stand-in for the host platform's FilePropertyKey: a per-file value that is kept across sessions.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public interface FilePropertyKey<T> {
  @Nullable T getPersistentValue(@Nullable VirtualFile virtualFile);

  /** Stores the value; true when it differs from the one stored before. */
  boolean setPersistentValue(@Nullable VirtualFile virtualFile, @Nullable T value);
}
