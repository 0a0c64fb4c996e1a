// Stand-in for the host platform's ProgramRunnerUtil: starts a run with the runner of its environment.
package com.intellij.execution;

import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class ProgramRunnerUtil {
  private static final Logger LOG = Logger.getInstance(ProgramRunnerUtil.class);

  private ProgramRunnerUtil() {
  }

  public static void executeConfiguration(@NotNull ExecutionEnvironment environment, boolean showSettings, boolean assignNewId) {
    try {
      environment.getRunner().execute(environment);
    }
    catch (ExecutionException e) {
      LOG.warn(environment.getRunProfile().getName() + ": " + e.getMessage());
    }
  }

  /** Starts a configuration kept by a project's run manager with the given executor. */
  public static void executeConfiguration(@NotNull RunnerAndConfigurationSettings settings, @NotNull Executor executor) {
    if (!(settings instanceof RunnerAndConfigurationSettingsImpl impl)) {
      throw new IllegalArgumentException(settings.getName() + " is not kept by a run manager");
    }
    executeConfiguration(ExecutionEnvironmentBuilder.create(impl.getManager().getProject(), executor, settings.getConfiguration()).build(), true, true);
  }
}
