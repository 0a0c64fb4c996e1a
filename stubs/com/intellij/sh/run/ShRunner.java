// Stand-in for the shell plug-in's ShRunner: runs a shell command in the terminal; no implementation is registered here, so getService gives null.
package com.intellij.sh.run;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ShRunner {
  void run(@NotNull Project project, @NotNull String command, @NotNull String workingDirectory, @NotNull String title,
           boolean activateToolWindow);

  boolean isAvailable(@NotNull Project project);
}
