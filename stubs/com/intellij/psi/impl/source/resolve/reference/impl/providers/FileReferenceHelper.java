// Stand-in for the host platform's FileReferenceHelper: tells file references which roots and contexts to resolve against.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

/**
 * The base class gives no roots or contexts, and processContexts feeds getContexts to the
 * processor. The three-argument isMine defers to the abstract one. getPsiFileSystemItem calls
 * findDirectory or findFile depending on whether the file is a directory.
 */
public abstract class FileReferenceHelper {
  public static final ExtensionPointName<FileReferenceHelper> EP_NAME = ExtensionPointName.create("com.intellij.psi.fileReferenceHelper");

  public @NotNull Collection<PsiFileSystemItem> getRoots(@NotNull Module module, @NotNull VirtualFile hostFile) {
    return Collections.emptyList();
  }

  public @Nullable PsiFileSystemItem findRoot(@NotNull Project project, @NotNull VirtualFile file) {
    return null;
  }

  public @NotNull Collection<PsiFileSystemItem> getContexts(@NotNull Project project, @NotNull VirtualFile file) {
    return Collections.emptyList();
  }

  /** Hands the contexts a path of the set starts from to the processor; false stops the walk. */
  public boolean processContexts(@NotNull FileReferenceSetParameters parameters, @NotNull VirtualFile hostFile, boolean bind,
                                 @NotNull Processor<? super PsiFileSystemItem> processor) {
    for (PsiFileSystemItem context : getContexts(parameters.getElement().getProject(), hostFile)) {
      if (!processor.process(context)) return false;
    }
    return true;
  }

  public boolean isMine(@NotNull Project project, @NotNull VirtualFile contextFile, @NotNull VirtualFile referencedFile) {
    return isMine(project, contextFile);
  }

  public abstract boolean isMine(@NotNull Project project, @NotNull VirtualFile file);

  public static @Nullable PsiFileSystemItem getPsiFileSystemItem(@NotNull Project project, @NotNull VirtualFile file) {
    PsiManager psiManager = PsiManager.getInstance(project);
    return file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
  }

  public static @Nullable PsiFileSystemItem getPsiFileSystemItem(@NotNull PsiManager psiManager, @NotNull VirtualFile file) {
    return file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
  }
}
