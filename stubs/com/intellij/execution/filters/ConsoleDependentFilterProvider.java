// Stand-in for the host platform's ConsoleDependentFilterProvider: a console filter provider that sees the console it filters.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public abstract class ConsoleDependentFilterProvider implements ConsoleFilterProvider {
  public abstract Filter @NotNull [] getDefaultFilters(@NotNull ConsoleView consoleView, @NotNull Project project, @NotNull GlobalSearchScope scope);

  @Override
  public Filter @NotNull [] getDefaultFilters(@NotNull Project project) {
    return Filter.EMPTY_ARRAY;
  }
}
