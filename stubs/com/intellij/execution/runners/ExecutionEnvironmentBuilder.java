// Stand-in for the host platform's ExecutionEnvironmentBuilder: makes the environment of one run; the stand-in host's only runner is BasicProgramRunner.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ExecutionEnvironmentBuilder {
  private final Project myProject;
  private final Executor myExecutor;
  private final RunProfile myRunProfile;

  private ExecutionEnvironmentBuilder(@NotNull Project project, @NotNull Executor executor, @NotNull RunProfile runProfile) {
    myProject = project;
    myExecutor = executor;
    myRunProfile = runProfile;
  }

  public static @NotNull ExecutionEnvironmentBuilder create(@NotNull Project project, @NotNull Executor executor, @NotNull RunProfile runProfile) {
    return new ExecutionEnvironmentBuilder(project, executor, runProfile);
  }

  public @NotNull ExecutionEnvironment build() {
    return new ExecutionEnvironment(myExecutor, new BasicProgramRunner(), myProject, myRunProfile);
  }
}
