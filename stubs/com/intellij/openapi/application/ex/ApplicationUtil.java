// Stand-in for the host platform's ApplicationUtil: runs a computation that stops once its progress indicator is cancelled.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ApplicationUtil {
  private ApplicationUtil() {
  }

  /** Runs the callable on a pooled thread and waits for it, giving up (ProcessCanceledException) once the indicator is cancelled. */
  public static <T> T runWithCheckCanceled(@NotNull Callable<? extends T> callable, @NotNull ProgressIndicator indicator) throws Exception {
    CompletableFuture<T> future = CompletableFuture.supplyAsync(() -> {
      try {
        return callable.call();
      }
      catch (Exception e) {
        throw new java.util.concurrent.CompletionException(e);
      }
    });
    while (true) {
      if (indicator.isCanceled()) {
        future.cancel(true);
        throw new ProcessCanceledException();
      }
      try {
        return future.get(10, TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException ignored) {
      }
      catch (ExecutionException e) {
        Throwable cause = e.getCause() instanceof java.util.concurrent.CompletionException ? e.getCause().getCause() : e.getCause();
        if (cause instanceof Exception) throw (Exception)cause;
        throw e;
      }
    }
  }
}
