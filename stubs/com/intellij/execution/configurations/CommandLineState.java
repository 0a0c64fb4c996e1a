// Stand-in for the host platform's CommandLineState: a run that starts one process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This stub does not override execute, so it gives null, unlike the platform, whose
 * CommandLineState starts the process.
 */
public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;

  protected CommandLineState(@Nullable ExecutionEnvironment environment) {
    myEnvironment = environment;
  }

  public @Nullable ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }

  protected abstract @NotNull ProcessHandler startProcess() throws ExecutionException;
}
