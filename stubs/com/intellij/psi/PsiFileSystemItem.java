// Stand-in for the host platform's PsiFileSystemItem: a file or a directory as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFileSystemItem extends PsiNamedElement {
  @Override
  @NotNull String getName();

  boolean isDirectory();

  VirtualFile getVirtualFile();

  @Override
  default @Nullable PsiFileSystemItem getParent() {
    return null;
  }
}
