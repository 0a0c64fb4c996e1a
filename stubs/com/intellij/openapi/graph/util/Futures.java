// Stand-in for the host graph library's Futures: runs work on the EDT, in write actions or in the background and hands back CompletableFutures.
package com.intellij.openapi.graph.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

public final class Futures {
  private static final Executor EDT = runnable -> {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      SwingUtilities.invokeLater(runnable);
    }
  };

  private Futures() {
  }

  public static Executor inEdt() {
    return EDT;
  }

  /**
   * The modality state is ignored in this stub (as in inWriteAction below), so work runs as soon
   * as the EDT is free, unlike the host, which runs it only once that modality allows.
   */
  public static Executor inEdt(ModalityState modalityState) {
    return EDT;
  }

  public static Executor inWriteAction() {
    return runnable -> EDT.execute(() -> ApplicationManager.getApplication().runWriteAction(runnable));
  }

  public static Executor inWriteAction(ModalityState modalityState) {
    return inWriteAction();
  }

  /**
   * Runs the blocks on the EDT in turn. A vararg, so that Kotlin lambdas with a result resolve to the
   * Function0 form below, while Java's void lambdas land here.
   */
  public static CompletableFuture<Void> runInEdtAsync(Runnable... runnables) {
    return CompletableFuture.runAsync(() -> {
      for (Runnable runnable : runnables) runnable.run();
    }, EDT);
  }

  public static <T> CompletableFuture<T> runInEdtAsync(kotlin.jvm.functions.Function0<? extends T> supplier) {
    return CompletableFuture.supplyAsync(supplier::invoke, EDT);
  }

  public static CompletableFuture<Void> runWriteActionAsync(Runnable runnable) {
    return CompletableFuture.runAsync(runnable, inWriteAction());
  }

  public static <T> CompletableFuture<T> runAsyncProgressInBackground(Project project,
                                                                      String title,
                                                                      boolean canBeCancelled,
                                                                      Function<ProgressIndicator, CompletableFuture<T>> task) {
    return runAsyncProgressInBackground(project, title, canBeCancelled, PerformInBackgroundOption.ALWAYS_BACKGROUND, task);
  }

  public static <T> CompletableFuture<T> runAsyncProgressInBackground(Project project,
                                                                      String title,
                                                                      boolean canBeCancelled,
                                                                      PerformInBackgroundOption option,
                                                                      Function<ProgressIndicator, CompletableFuture<T>> task) {
    // This stub ignores project, title, cancellability and option and shows no progress, unlike
    // the host, which runs the task under a visible background progress indicator.
    ProgressIndicator indicator = new EmptyProgressIndicator();
    return CompletableFuture.supplyAsync(() -> task.apply(indicator), ForkJoinPool.commonPool()).thenCompose(Function.identity());
  }

  public static <T> void runAsyncProgressInBackground(CompletableFuture<T> result,
                                                      Project project,
                                                      String title,
                                                      boolean canBeCancelled,
                                                      Function<ProgressIndicator, CompletableFuture<T>> task) {
    runAsyncProgressInBackground(project, title, canBeCancelled, task).whenComplete((value, error) -> {
      if (error != null) {
        result.completeExceptionally(error);
      }
      else {
        result.complete(value);
      }
    });
  }

  public static <T> CompletableFuture<T> runProgressInBackground(Project project,
                                                                 String title,
                                                                 boolean canBeCancelled,
                                                                 PerformInBackgroundOption option,
                                                                 Consumer<ProgressIndicator> onCancel,
                                                                 Function<ProgressIndicator, T> task) {
    // onCancel is ignored in this stub, unlike the host, which calls it when the progress is
    // cancelled.
    ProgressIndicator indicator = new EmptyProgressIndicator();
    return CompletableFuture.supplyAsync(() -> task.apply(indicator), ForkJoinPool.commonPool());
  }

  public static boolean isCancellation(Throwable error) {
    Throwable cause = error;
    while ((cause instanceof CompletionException || cause instanceof ExecutionException) && cause.getCause() != null) {
      cause = cause.getCause();
    }
    return cause instanceof CancellationException;
  }

  public static <T> BiConsumer<T, Throwable> logIfFailed(Class<?> loggingClass) {
    return (value, error) -> {
      if (error != null && !isCancellation(error)) {
        Logger.getInstance(loggingClass).error(error);
      }
    };
  }

  /** Logs the report that {@code errorReport} makes of the failure. */
  public static <T> BiConsumer<T, Throwable> logIfFailed(Class<?> loggingClass, Function<Throwable, ? extends Throwable> errorReport) {
    return (value, error) -> {
      if (error != null && !isCancellation(error)) {
        Logger.getInstance(loggingClass).error(errorReport.apply(error));
      }
    };
  }
}
