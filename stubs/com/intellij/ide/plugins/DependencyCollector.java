// Stand-in for the host platform's DependencyCollector: names the project's dependencies of one kind (for plug-in suggestions).
package com.intellij.ide.plugins;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface DependencyCollector {
  @NotNull Collection<String> collectDependencies(@NotNull Project project);
}
