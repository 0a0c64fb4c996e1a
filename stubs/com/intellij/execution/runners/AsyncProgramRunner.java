// Stand-in for the host platform's AsyncProgramRunner: a program runner whose run content arrives as a promise.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  protected abstract @NotNull Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state)
    throws ExecutionException;

  /** Gets the state from the environment's run profile and runs it. */
  @Override
  public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    if (environment.getRunProfile() instanceof RunConfigurationBase<?> configuration) {
      RunProfileState state = configuration.getState(environment.getExecutor(), environment);
      if (state != null) {
        execute(environment, state);
      }
    }
  }
}
