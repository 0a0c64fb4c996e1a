// Stand-in for the host platform's ResolveScopeManager: the scope a file's references resolve in, here every file of the project's folder.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public final class ResolveScopeManager {
  private final Project myProject;

  private ResolveScopeManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ResolveScopeManager getInstance(@NotNull Project project) {
    return new ResolveScopeManager(project);
  }

  public @NotNull GlobalSearchScope getDefaultResolveScope(@NotNull VirtualFile file) {
    return GlobalSearchScope.allScope(myProject);
  }
}
