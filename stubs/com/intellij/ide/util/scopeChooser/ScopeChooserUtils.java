// Stand-in for the host platform's ScopeChooserUtils: finds a search scope by its name (the project's files, or all places).
package com.intellij.ide.util.scopeChooser;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScopeChooserUtils {
  private ScopeChooserUtils() {
  }

  /**
   * No name means the project's files; a name of no known scope (the host's named scopes are not kept here) finds nothing.
   */
  public static @NotNull GlobalSearchScope findScopeByName(@NotNull Project project, @Nullable String scopeName) {
    if (scopeName == null || scopeName.equals(ProjectScope.getProjectFilesScopeName())) {
      return GlobalSearchScope.projectScope(project);
    }
    if (scopeName.equals(ProjectScope.getAllScopeName())) {
      return GlobalSearchScope.allScope(project);
    }
    return GlobalSearchScope.EMPTY_SCOPE;
  }
}
