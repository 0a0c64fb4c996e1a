// Stand-in for the host platform's GlobalSearchScopes: scopes over chosen directories.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class GlobalSearchScopes {
  private GlobalSearchScopes() {
  }

  /** The files directly in any of the directories, or anywhere under them when [withSubdirectories]. */
  public static @NotNull GlobalSearchScope directoriesScope(@NotNull Project project, boolean withSubdirectories, VirtualFile @NotNull ... directories) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        for (VirtualFile dir : directories) {
          if (withSubdirectories ? VfsUtilCore.isAncestor(dir, file, true) : dir.equals(file.getParent())) return true;
        }
        return false;
      }

      @Override
      public Project getProject() {
        return project;
      }
    };
  }
}
