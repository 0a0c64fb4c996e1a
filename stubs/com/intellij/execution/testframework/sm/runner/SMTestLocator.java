// Stand-in for the host platform's SMTestLocator: finds the source place of a test from its location hint (protocol://path).
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface SMTestLocator {
  @NotNull List<Location> getLocation(@NotNull String protocol, @NotNull String path, @NotNull Project project,
                                      @NotNull GlobalSearchScope scope);
}
