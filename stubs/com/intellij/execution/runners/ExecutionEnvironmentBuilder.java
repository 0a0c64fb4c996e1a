// Stand-in for the host platform's ExecutionEnvironmentBuilder: makes the environment of one run, with the registered runner for it or BasicProgramRunner.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecutionEnvironmentBuilder {
  private final Project myProject;
  private final Executor myExecutor;
  private RunProfile myRunProfile;

  private ExecutionEnvironmentBuilder(@NotNull Project project, @NotNull Executor executor, @NotNull RunProfile runProfile) {
    myProject = project;
    myExecutor = executor;
    myRunProfile = runProfile;
  }

  public ExecutionEnvironmentBuilder(@NotNull Project project, @NotNull Executor executor) {
    myProject = project;
    myExecutor = executor;
  }

  public @NotNull ExecutionEnvironmentBuilder runProfile(@NotNull RunProfile runProfile) {
    myRunProfile = runProfile;
    return this;
  }

  /** The run tab to show the run in; the stand-in shows no tabs. */
  public @NotNull ExecutionEnvironmentBuilder contentToReuse(@Nullable RunContentDescriptor contentToReuse) {
    return this;
  }

  public static @NotNull ExecutionEnvironmentBuilder create(@NotNull Project project, @NotNull Executor executor, @NotNull RunProfile runProfile) {
    return new ExecutionEnvironmentBuilder(project, executor, runProfile);
  }

  /** The environment with the first registered runner that can run the profile with the executor, else BasicProgramRunner. */
  public @NotNull ExecutionEnvironment build() {
    ProgramRunner<?> runner = new BasicProgramRunner();
    for (ProgramRunner<?> registered : ProgramRunner.PROGRAM_RUNNER_EP.getExtensionList()) {
      if (registered.canRun(myExecutor.getId(), myRunProfile)) {
        runner = registered;
        break;
      }
    }
    return new ExecutionEnvironment(myExecutor, runner, myProject, myRunProfile);
  }
}
