// Stand-in for the host platform's PsiDirectory: a folder as PSI (see host.PsiDirectoryImpl).
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @Override
  @NotNull VirtualFile getVirtualFile();

  @Nullable PsiDirectory getParentDirectory();

  @Override
  @Nullable PsiDirectory getParent();

  PsiDirectory @NotNull [] getSubdirectories();

  PsiFile @NotNull [] getFiles();

  @Nullable PsiDirectory findSubdirectory(@NotNull String name);

  @Nullable PsiFile findFile(@NotNull String name);

  @NotNull PsiDirectory createSubdirectory(@NotNull String name);

  @NotNull PsiFile createFile(@NotNull String name);
}
