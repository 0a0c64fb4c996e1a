// Stand-in for the host platform's ProgressIndicatorUtils: waits for a future while watching the indicator for cancellation.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ProgressIndicatorUtils {
  private ProgressIndicatorUtils() {
  }

  /**
   * Runs the computation on a pooled thread; null when it has not finished within the timeout (it is then interrupted).
   */
  public static <T> @Nullable T withTimeout(long timeoutMs, @NotNull com.intellij.openapi.util.Computable<T> computation) {
    java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    Future<T> future = executor.submit(computation::compute);
    try {
      return future.get(timeoutMs, TimeUnit.MILLISECONDS);
    }
    catch (TimeoutException e) {
      future.cancel(true);
      return null;
    }
    catch (InterruptedException e) {
      throw new ProcessCanceledException(e);
    }
    catch (ExecutionException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException runtime) throw runtime;
      if (cause instanceof Error error) throw error;
      throw new RuntimeException(cause);
    }
    finally {
      executor.shutdown();
    }
  }

  /**
   * The future's result; its failure is rethrown unwrapped (an Error or unchecked exception as is, a checked one in a
   * RuntimeException). A cancelled indicator ends the wait with ProcessCanceledException.
   */
  /** Runs the action in a read action; false when it was cancelled (no write action interrupts it here). */
  public static boolean runInReadActionWithWriteActionPriority(@NotNull Runnable action) {
    try {
      com.intellij.openapi.application.ApplicationManager.getApplication().runReadAction(action);
      return true;
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }

  /** Takes the lock, checking for cancellation while it waits. */
  public static void awaitWithCheckCanceled(@NotNull java.util.concurrent.locks.Lock lock) {
    while (true) {
      com.intellij.openapi.progress.ProgressManager.checkCanceled();
      try {
        if (lock.tryLock(10, TimeUnit.MILLISECONDS)) return;
      }
      catch (InterruptedException e) {
        throw new ProcessCanceledException(e);
      }
    }
  }

  /** Waits for the latch to reach zero, checking for cancellation while it waits. */
  public static void awaitWithCheckCanceled(@NotNull java.util.concurrent.CountDownLatch latch) {
    while (true) {
      com.intellij.openapi.progress.ProgressManager.checkCanceled();
      try {
        if (latch.await(10, TimeUnit.MILLISECONDS)) return;
      }
      catch (InterruptedException e) {
        throw new ProcessCanceledException(e);
      }
    }
  }

  public static <T> T awaitWithCheckCanceled(@NotNull Future<T> future) {
    return awaitWithCheckCanceled(future, null);
  }

  public static <T> T awaitWithCheckCanceled(@NotNull Future<T> future, @Nullable ProgressIndicator indicator) {
    while (true) {
      if (indicator != null) indicator.checkCanceled();
      try {
        return future.get(10, TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException ignored) {
      }
      catch (InterruptedException e) {
        throw new ProcessCanceledException(e);
      }
      catch (ExecutionException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException runtime) throw runtime;
        if (cause instanceof Error error) throw error;
        throw new RuntimeException(cause);
      }
    }
  }
}
