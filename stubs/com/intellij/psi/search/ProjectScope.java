// Stand-in for the host platform's ProjectScope: the names and scopes of the project's files.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ProjectScope {
  private ProjectScope() {
  }

  public static @NotNull String getProjectFilesScopeName() {
    return "Project Files";
  }

  public static @NotNull String getAllScopeName() {
    return "All Places";
  }

  /** The files under the project's content roots. */
  public static @NotNull GlobalSearchScope getContentScope(@NotNull Project project) {
    return GlobalSearchScope.projectScope(project);
  }

  /** The project's files and its libraries': here the project's files, as the stand-in attaches no libraries. */
  public static @NotNull GlobalSearchScope getAllScope(@NotNull Project project) {
    return GlobalSearchScope.allScope(project);
  }

  public static @NotNull GlobalSearchScope getProjectScope(@NotNull Project project) {
    return GlobalSearchScope.projectScope(project);
  }

  /** The files of the project's libraries: none, as the stand-in attaches no libraries. */
  public static @NotNull GlobalSearchScope getLibrariesScope(@NotNull Project project) {
    return GlobalSearchScope.EMPTY_SCOPE;
  }
}
