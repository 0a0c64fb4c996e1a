// Stand-in for the host platform's ProgramRunner: starts a run profile with one executor (run, debug, ...).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import org.jetbrains.annotations.NotNull;

public interface ProgramRunner<Settings extends RunnerSettings> {
  @NotNull String getRunnerId();

  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

  void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;

  /** The settings this runner keeps for a configuration; none by default. */
  default @org.jetbrains.annotations.Nullable Settings createConfigurationData(@NotNull com.intellij.execution.configurations.ConfigurationInfoProvider settingsProvider) {
    return null;
  }
}
