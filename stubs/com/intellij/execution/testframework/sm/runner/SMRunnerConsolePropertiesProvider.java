// Stand-in for the host platform's SMRunnerConsolePropertiesProvider: a run configuration that makes its own test console properties.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;

public interface SMRunnerConsolePropertiesProvider extends RunConfiguration {
  @NotNull SMTRunnerConsoleProperties createTestConsoleProperties(@NotNull Executor executor);
}
