// Stand-in for the host platform's GlobalSearchScopesCore: the names of the production and test scopes.
package com.intellij.psi.search;

import org.jetbrains.annotations.NotNull;

public final class GlobalSearchScopesCore {
  private GlobalSearchScopesCore() {
  }

  public static @NotNull String getProjectProductionFilesScopeName() {
    return "Project Production Files";
  }

  public static @NotNull String getProjectTestFilesScopeName() {
    return "Project Test Files";
  }

  /** The files directly in the directory, or anywhere under it when [withSubdirectories]. */
  public static @NotNull GlobalSearchScope directoryScope(@NotNull com.intellij.psi.PsiDirectory directory, boolean withSubdirectories) {
    com.intellij.openapi.vfs.VirtualFile dir = directory.getVirtualFile();
    com.intellij.openapi.project.Project project = directory.getProject();
    return new GlobalSearchScope() {
      @Override
      public boolean contains(com.intellij.openapi.vfs.@NotNull VirtualFile file) {
        return withSubdirectories ? com.intellij.openapi.vfs.VfsUtilCore.isAncestor(dir, file, true) : dir.equals(file.getParent());
      }

      @Override
      public com.intellij.openapi.project.Project getProject() {
        return project;
      }
    };
  }
}
