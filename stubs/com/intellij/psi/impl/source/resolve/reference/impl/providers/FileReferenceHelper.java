// Stand-in for the host platform's FileReferenceHelper: tells file references which roots and contexts to resolve against.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

public abstract class FileReferenceHelper {
  public @NotNull Collection<PsiFileSystemItem> getRoots(@NotNull Module module, @NotNull VirtualFile hostFile) {
    return Collections.emptyList();
  }

  public @Nullable PsiFileSystemItem findRoot(@NotNull Project project, @NotNull VirtualFile file) {
    return null;
  }

  public abstract @NotNull Collection<PsiFileSystemItem> getContexts(@NotNull Project project, @NotNull VirtualFile file);

  public boolean isMine(@NotNull Project project, @NotNull VirtualFile contextFile, @NotNull VirtualFile referencedFile) {
    return isMine(project, contextFile);
  }

  public abstract boolean isMine(@NotNull Project project, @NotNull VirtualFile file);

  public static @Nullable PsiFileSystemItem getPsiFileSystemItem(@NotNull Project project, @NotNull VirtualFile file) {
    PsiManager psiManager = PsiManager.getInstance(project);
    return file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
  }
}
