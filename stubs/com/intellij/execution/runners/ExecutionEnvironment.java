// Stand-in for the host platform's ExecutionEnvironment: one run of a run profile in a project.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class ExecutionEnvironment {
  private final Project myProject;
  private final RunProfile myRunProfile;

  public ExecutionEnvironment(@NotNull Project project, @NotNull RunProfile runProfile) {
    myProject = project;
    myRunProfile = runProfile;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull RunProfile getRunProfile() {
    return myRunProfile;
  }
}
