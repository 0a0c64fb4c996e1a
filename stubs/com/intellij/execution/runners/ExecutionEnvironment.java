// Stand-in for the host platform's ExecutionEnvironment: one run of a run profile in a project.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class ExecutionEnvironment extends com.intellij.openapi.util.UserDataHolderBase implements com.intellij.openapi.Disposable {
  private final Project myProject;
  private final RunProfile myRunProfile;
  private final com.intellij.execution.Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final com.intellij.execution.configurations.RunnerSettings myRunnerSettings;

  public ExecutionEnvironment(@NotNull Project project, @NotNull RunProfile runProfile) {
    this(null, null, project, runProfile);
  }

  public ExecutionEnvironment(@org.jetbrains.annotations.Nullable com.intellij.execution.Executor executor,
                              @org.jetbrains.annotations.Nullable ProgramRunner<?> runner,
                              @NotNull Project project,
                              @NotNull RunProfile runProfile) {
    myProject = project;
    myRunProfile = runProfile;
    myExecutor = executor;
    myRunner = runner;
    myRunnerSettings = runner == null ? null : runner.createConfigurationData(new com.intellij.execution.configurations.ConfigurationInfoProvider() {
    });
  }

  /** The settings the runner made for this run (its createConfigurationData). */
  public @org.jetbrains.annotations.Nullable com.intellij.execution.configurations.RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  public com.intellij.execution.Executor getExecutor() {
    return myExecutor;
  }

  public ProgramRunner<?> getRunner() {
    return myRunner;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /** The stored run configuration this run was started from; null for a run of no stored configuration. */
  public @org.jetbrains.annotations.Nullable com.intellij.execution.RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return null;
  }

  public @NotNull RunProfile getRunProfile() {
    return myRunProfile;
  }

  /** The state of this run, from the run profile (stand-in run profiles that are no run configuration have none). */
  public @org.jetbrains.annotations.Nullable com.intellij.execution.configurations.RunProfileState getState()
    throws com.intellij.execution.ExecutionException {
    return myRunProfile instanceof com.intellij.execution.configurations.RunConfigurationBase<?> configuration
           ? configuration.getState(myExecutor, this) : null;
  }

  @Override
  public void dispose() {
  }
}
