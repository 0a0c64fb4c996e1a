// Stand-in for the host platform's CoreProgressManager: the progress manager the application runs (see ProgressManager).
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class CoreProgressManager extends ProgressManager {
  /** Runs the task on a pooled thread under the indicator given (as ProgressManager), then the continuation, if any. */
  public @NotNull Future<?> runProcessWithProgressAsynchronously(@NotNull Task.Backgroundable task,
                                                                 @NotNull ProgressIndicator progressIndicator,
                                                                 @Nullable Runnable continuation) {
    CompletableFuture<?> future = (CompletableFuture<?>)runProcessWithProgressAsynchronously(task, progressIndicator);
    return continuation == null ? future : future.thenRun(continuation);
  }
}
