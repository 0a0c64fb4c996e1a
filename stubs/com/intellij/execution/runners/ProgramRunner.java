// Stand-in for the host platform's ProgramRunner: starts a run profile with one executor (run, debug, ...).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import org.jetbrains.annotations.NotNull;

public interface ProgramRunner<Settings extends RunnerSettings> {
  com.intellij.openapi.extensions.ExtensionPointName<ProgramRunner<? extends RunnerSettings>> PROGRAM_RUNNER_EP =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.programRunner");

  /** The registered runner with the id, or null. */
  static @org.jetbrains.annotations.Nullable ProgramRunner<?> findRunnerById(@NotNull String id) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
      if (id.equals(runner.getRunnerId())) return runner;
    }
    // the host's own deploy-to-server runner, which no descriptor of the stand-in host registers
    ProgramRunner<?> deployToServer = new com.intellij.remoteServer.impl.runtime.DeployToServerRunner();
    return id.equals(deployToServer.getRunnerId()) ? deployToServer : null;
  }

  @NotNull String getRunnerId();

  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

  void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;

  /** The settings this runner keeps for a configuration; none by default. */
  default @org.jetbrains.annotations.Nullable Settings createConfigurationData(@NotNull com.intellij.execution.configurations.ConfigurationInfoProvider settingsProvider) {
    return null;
  }
}
