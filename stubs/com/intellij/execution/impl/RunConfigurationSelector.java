// Stand-in for the host platform's RunConfigurationSelector: selects a configuration in the run configurations dialog.
package com.intellij.execution.impl;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.actionSystem.DataKey;
import org.jetbrains.annotations.NotNull;

public interface RunConfigurationSelector {
  DataKey<RunConfigurationSelector> KEY = DataKey.create("RunConfigurationSelector");

  void select(@NotNull RunConfiguration configuration);
}
