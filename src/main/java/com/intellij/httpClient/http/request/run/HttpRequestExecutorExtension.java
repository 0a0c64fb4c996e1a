package com.intellij.httpClient.http.request.run;

import com.intellij.execution.Executor;
import com.intellij.openapi.util.NlsActions;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a run action starts its requests: the executor (run or debug), the debugger the run uses, and
 * the name and icon the actions show.
 */
public interface HttpRequestExecutorExtension {
  @NotNull Executor getExecutor();

  /** The debugger set on the run configuration; null for a plain run. */
  @Nullable String getDebugger();

  default @NotNull @NlsActions.ActionText String getActionName() {
    return getExecutor().getActionName();
  }

  @Nullable Icon getIcon();
}
