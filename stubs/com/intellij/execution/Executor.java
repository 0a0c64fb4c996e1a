// Stand-in for the host platform's Executor: a way to run a configuration (Run, Debug, ...).
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public interface Executor {
  @NotNull String getId();

  /** The name the executor's actions show (Run, Debug, ...); the stand-in executors are named by their id. */
  default @NotNull String getActionName() {
    return getId();
  }

  /** Whether the executor is offered in the project. */
  default boolean isApplicable(@NotNull com.intellij.openapi.project.Project project) {
    return true;
  }

  /** The id of the action that runs the context's configuration with this executor. */
  default @NotNull String getContextActionId() {
    return getId();
  }

  /** The tool window that shows the executor's runs. */
  default @NotNull String getToolWindowId() {
    return getId();
  }

  /** Whether the executor can run on a remote target. */
  default boolean isSupportedOnTarget() {
    return true;
  }
}
