// Stand-in for the host platform's PsiFile: a file's tree root as PSI (see com.intellij.psi.impl.source.PsiFileImpl).
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Override
  VirtualFile getVirtualFile();

  PsiDirectory getContainingDirectory();

  @Override
  default @Nullable PsiDirectory getParent() {
    return getContainingDirectory();
  }

  long getModificationStamp();

  @NotNull PsiFile getOriginalFile();

  @NotNull FileType getFileType();

  @NotNull FileViewProvider getViewProvider();

  /**
   * The platform leaves this abstract; here a file with several language roots still gives only
   * itself.
   */
  default PsiFile @NotNull [] getPsiRoots() {
    return new PsiFile[]{this};
  }

  default void subtreeChanged() {
  }

  @Override
  default boolean isDirectory() {
    return false;
  }
}
