// Stand-in for the host platform's Executor: a way to run a configuration (Run, Debug, ...).
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public interface Executor {
  @NotNull String getId();

  /** The name the executor's actions show (Run, Debug, ...); the stand-in executors are named by their id. */
  default @NotNull String getActionName() {
    return getId();
  }
}
