// Stand-in for the host platform's DefaultDebugExecutor: the plain "Debug" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;

/**
 * One fixed instance here, not from the registry.
 */
public class DefaultDebugExecutor implements Executor {
  public static final String EXECUTOR_ID = "Debug";
  private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

  public static @NotNull Executor getDebugExecutorInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getId() {
    return EXECUTOR_ID;
  }
}
