// Stand-in for the host platform's DebuggableRunProfileState: a run state that can start its process with a debug port.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public interface DebuggableRunProfileState extends RunProfileState {
  @NotNull Promise<ExecutionResult> execute(int debugPort) throws ExecutionException;
}
