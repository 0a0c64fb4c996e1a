// Stand-in for the host platform's ConsoleFilterProvider: an extension that gives the console filters of a project's consoles.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ConsoleFilterProvider {
  Filter @NotNull [] getDefaultFilters(@NotNull Project project);
}
