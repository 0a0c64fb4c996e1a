// Stand-in for the Java plug-in's ExceptionBaseFilterFactory: its JVM stack-trace filter (links and inlays on exception lines) is not rebuilt here, so the filter it creates finds nothing.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class ExceptionBaseFilterFactory {
  public @NotNull Filter create(@NotNull Project project, @NotNull GlobalSearchScope searchScope) {
    return (line, entireLength) -> null;
  }
}
