// Stand-in for the host platform's RunnerAndConfigurationSettings: a run configuration as the run manager keeps it, with its name.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;

public interface RunnerAndConfigurationSettings {
  @NotNull RunConfiguration getConfiguration();

  @NotNull String getName();
}
