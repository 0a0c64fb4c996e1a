// Stand-in for the host platform's BasicProgramRunner: starts a run profile's state and shows its process as run content.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Runs the state, shows its result as run content, and resolves with the descriptor, which is null
 * when the result has no process handler.
 */
public class BasicProgramRunner extends AsyncProgramRunner<RunnerSettings> {
  @Override
  public @NotNull String getRunnerId() {
    return "Basic";
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return true;
  }

  @Override
  protected @NotNull Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state)
    throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    RunContentDescriptor descriptor = RunContentBuilderKt.showRunContent(result, environment);
    if (descriptor != null) {
      RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
    }
    return Promises.resolvedPromise(descriptor);
  }
}
