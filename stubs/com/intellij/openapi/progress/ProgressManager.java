// Stand-in for the host platform's ProgressManager: runs tasks on the calling thread under a plain indicator.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.NotNull;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new com.intellij.openapi.progress.impl.CoreProgressManager();

  public static @NotNull ProgressManager getInstance() {
    return INSTANCE;
  }

  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

  public static void checkCanceled() {
  }

  /** The indicator of the task running on this thread, or null. */
  public ProgressIndicator getProgressIndicator() {
    return CURRENT.get();
  }

  public static ProgressIndicator getGlobalProgressIndicator() {
    return getInstance().getProgressIndicator();
  }

  /** Runs the task on this thread, then its onSuccess, onCancel or onThrowable (the failure still reaches the caller), then onFinished. */
  public void run(@NotNull Task task) {
    EmptyProgressIndicator indicator = new EmptyProgressIndicator();
    ProgressIndicator outer = CURRENT.get();
    CURRENT.set(indicator);
    try {
      task.run(indicator);
      if (indicator.isCanceled()) task.onCancel();
      else task.onSuccess();
    }
    catch (ProcessCanceledException e) {
      task.onCancel();
      throw e;
    }
    catch (Throwable e) {
      task.onThrowable(e);
      throw e;
    }
    finally {
      CURRENT.set(outer);
      task.onFinished();
    }
  }

  /** Runs the process on this thread under a plain indicator (no progress window is shown); true when it was not cancelled. */
  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, String progressTitle, boolean canBeCanceled,
                                                     com.intellij.openapi.project.Project project) {
    try {
      return runProcessWithProgressSynchronously(() -> {
        process.run();
        return true;
      }, progressTitle, canBeCanceled, project);
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }

  /** Runs the computation on this thread under a plain indicator (no progress window is shown) and returns its result. */
  public <T, E extends Exception> T runProcessWithProgressSynchronously(@NotNull com.intellij.openapi.util.ThrowableComputable<T, E> process,
                                                                        String progressTitle, boolean canBeCanceled,
                                                                        com.intellij.openapi.project.Project project) throws E {
    ProgressIndicator outer = CURRENT.get();
    CURRENT.set(new EmptyProgressIndicator());
    try {
      return process.compute();
    }
    finally {
      CURRENT.set(outer);
    }
  }

  /** Runs the process on this thread under the indicator given. */
  public void runProcess(@NotNull Runnable process, @org.jetbrains.annotations.Nullable ProgressIndicator progress) {
    runProcess(() -> {
      process.run();
      return null;
    }, progress);
  }

  /** Runs the action in a read action on this thread under the indicator given; here no write action can break in, so it always completes. */
  public boolean runInReadActionWithWriteActionPriority(@NotNull Runnable action, @org.jetbrains.annotations.Nullable ProgressIndicator indicator) {
    runProcess(() -> com.intellij.openapi.application.ReadAction.run(action::run), indicator);
    return true;
  }

  /** Runs the computation on this thread under the indicator given. */
  public <T> T runProcess(@NotNull com.intellij.openapi.util.Computable<T> process, @org.jetbrains.annotations.Nullable ProgressIndicator progress) {
    ProgressIndicator outer = CURRENT.get();
    CURRENT.set(progress);
    try {
      return process.compute();
    }
    finally {
      CURRENT.set(outer);
    }
  }

  public <T, E extends Exception> T run(@NotNull Task.WithResult<T, E> task) throws E {
    task.run(new EmptyProgressIndicator());
    return task.getResult();
  }

  /** Runs the task on a pooled thread under the indicator given, then its onSuccess, onCancel or onThrowable, then onFinished. */
  public @NotNull java.util.concurrent.Future<?> runProcessWithProgressAsynchronously(@NotNull Task.Backgroundable task,
                                                                                     @NotNull ProgressIndicator progressIndicator) {
    return java.util.concurrent.CompletableFuture.runAsync(() -> {
      CURRENT.set(progressIndicator);
      try {
        task.run(progressIndicator);
        if (progressIndicator.isCanceled()) task.onCancel();
        else task.onSuccess();
      }
      catch (ProcessCanceledException e) {
        task.onCancel();
      }
      catch (Throwable e) {
        task.onThrowable(e);
      }
      finally {
        CURRENT.remove();
        task.onFinished();
      }
    });
  }
}
