// Stand-in for the host platform's ChooseByNameContributor: the names and items a plug-in offers to go-to searches.
package com.intellij.navigation;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ChooseByNameContributor {
  String @NotNull [] getNames(Project project, boolean includeNonProjectItems);

  NavigationItem @NotNull [] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems);
}
