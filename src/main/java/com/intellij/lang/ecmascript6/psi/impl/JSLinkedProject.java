package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package whose files are reached under the package name from another project (a reference or a
 * symlinked local package): maps files of its source root to import paths and back.
 */
public interface JSLinkedProject {
  @Nullable VirtualFile getSourceFileByLinkedFile(@NotNull VirtualFile linkedFile);

  @NotNull String getPackageName();

  /**
   * The import path of a file of the source root ("pkg/lib/a.js"), or null for a file outside it.
   */
  @Nullable String getLinkedPath(@NotNull VirtualFile sourceFile);

  @NotNull VirtualFile getLinkedPackageRoot();

  @NotNull VirtualFile getSourceRoot();
}
