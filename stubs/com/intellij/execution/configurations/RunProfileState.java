// Stand-in for the host platform's RunProfileState: a run profile prepared to start (here: a process).
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ProgramRunner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RunProfileState {
  /** Starts the run; a state that starts nothing by itself gives null. */
  default @Nullable ExecutionResult execute(@Nullable Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
    return null;
  }
}
