/*
 * Supplies the executor extensions that the run actions use. One shared run extension has no
 * debugger, while each call to getDebugExtension makes a new debug extension for the debugger
 * passed in. Each extension pairs an executor with the icon the actions show.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.httpClient.http.request.debug.HttpRequestDebugger;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestExecutorExtensionFactory {
  /**
   * Created once and returned by getRunExtension, so every plain run shares this instance.
   */
  private static final HttpRequestExecutorExtension RUN_EXTENSION = new HttpRequestExecutorExtension() {
    @Override
    public @NotNull Executor getExecutor() {
      return DefaultRunExecutor.getRunExecutorInstance();
    }

    @Override
    public @Nullable String getDebugger() {
      // No debugger: RunHttpRequestAction passes this null into the run settings.
      return null;
    }

    @Override
    public @Nullable Icon getIcon() {
      return AllIcons.Actions.Execute;
    }
  };

  /**
   * Only static members are used, so no instance is ever made.
   */
  private HttpRequestExecutorExtensionFactory() {
  }

  /** Runs the requests with the Debug executor and the given debugger. */
  public static @NotNull HttpRequestExecutorExtension getDebugExtension(@NotNull HttpRequestDebugger debugger) {
    return new HttpRequestExecutorExtension() {
      @Override
      public @NotNull Executor getExecutor() {
        return DefaultDebugExecutor.getDebugExecutorInstance();
      }

      @Override
      public @Nullable String getDebugger() {
        // Only the debugger's id reaches the settings, through RunHttpRequestAction.
        return debugger.getId();
      }

      @Override
      public @Nullable Icon getIcon() {
        return AllIcons.Actions.StartDebugger;
      }
    };
  }

  /** Runs the requests with the Run executor and no debugger. */
  public static @NotNull HttpRequestExecutorExtension getRunExtension() {
    return RUN_EXTENSION;
  }
}
