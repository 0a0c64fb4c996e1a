// Stand-in for the host platform's PsiFileSystemItem: a file or a directory as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.PsiElementProcessor;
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

  /** Hands each file and directory in this directory to the processor; false stops the walk. */
  default boolean processChildren(@NotNull PsiElementProcessor<? super PsiFileSystemItem> processor) {
    VirtualFile file = getVirtualFile();
    if (file == null || !file.isDirectory()) return true;
    PsiManager manager = getManager();
    for (VirtualFile child : file.getChildren()) {
      PsiFileSystemItem item = child.isDirectory() ? manager.findDirectory(child) : manager.findFile(child);
      if (item != null && !processor.execute(item)) return false;
    }
    return true;
  }
}
