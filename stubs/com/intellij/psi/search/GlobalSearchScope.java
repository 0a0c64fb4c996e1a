// Stand-in for the host platform's GlobalSearchScope: a set of files to search in.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class GlobalSearchScope extends SearchScope {
  public abstract boolean contains(@NotNull VirtualFile file);

  @Override
  public boolean contains(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile != null && contains(virtualFile);
  }

  /** Every file under the project's folder. */
  public static @NotNull GlobalSearchScope allScope(@NotNull Project project) {
    VirtualFile baseDir = project.getBaseDir();
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return baseDir != null && VfsUtilCore.isAncestor(baseDir, file, false);
      }
    };
  }

  public static @NotNull GlobalSearchScope fileScope(@NotNull PsiFile psiFile) {
    VirtualFile only = psiFile.getVirtualFile();
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return file.equals(only);
      }
    };
  }
}
