// Stand-in for the host platform's NonBlockingReadAction: the computation runs when executed, unless expired.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class NonBlockingReadAction<T> {
  private final Callable<? extends T> myTask;
  private final List<BooleanSupplier> myExpired = new ArrayList<>();
  private Consumer<? super T> myUiThreadAction;

  NonBlockingReadAction(@NotNull Callable<? extends T> task) {
    myTask = task;
  }

  /**
   * Only expires with the project here; the platform also waits until indexing ends before
   * running.
   */
  public @NotNull NonBlockingReadAction<T> inSmartMode(@NotNull Project project) {
    return expireWith(project);
  }

  /**
   * Ignores the project here, while the platform waits for its documents to be committed.
   */
  public @NotNull NonBlockingReadAction<T> withDocumentsCommitted(@NotNull Project project) {
    return this;
  }

  public @NotNull NonBlockingReadAction<T> expireWhen(@NotNull BooleanSupplier expireCondition) {
    myExpired.add(expireCondition);
    return this;
  }

  public @NotNull NonBlockingReadAction<T> expireWith(@NotNull Disposable parentDisposable) {
    myExpired.add(() -> Disposer.isDisposed(parentDisposable));
    return this;
  }

  /**
   * Ignores the keys here; the platform cancels an earlier submission with equal keys.
   */
  public @NotNull NonBlockingReadAction<T> coalesceBy(Object @NotNull ... equality) {
    return this;
  }

  /**
   * The modality is ignored; the action is queued with SwingUtilities.invokeLater once the result
   * is in.
   */
  public @NotNull NonBlockingReadAction<T> finishOnUiThread(@NotNull ModalityState modality, @NotNull Consumer<? super T> uiThreadAction) {
    myUiThreadAction = uiThreadAction;
    return this;
  }

  private boolean isExpired() {
    for (BooleanSupplier supplier : myExpired) {
      if (supplier.getAsBoolean()) return true;
    }
    return false;
  }

  public T executeSynchronously() {
    if (isExpired()) return null;
    T result;
    try {
      // Runs once with no read lock; the platform restarts the computation when a write action
      // interrupts it.
      result = myTask.call();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (myUiThreadAction != null) {
      Consumer<? super T> action = myUiThreadAction;
      SwingUtilities.invokeLater(() -> {
        if (!isExpired()) action.accept(result);
      });
    }
    return result;
  }

  /**
   * Runs the computation on the executor; the result (null when expired) completes the future.
   */
  public @NotNull SubmittedPromise<T> submit(@NotNull java.util.concurrent.Executor backgroundThreadExecutor) {
    SubmittedPromise<T> result = new SubmittedPromise<>();
    backgroundThreadExecutor.execute(() -> {
      try {
        result.complete(executeSynchronously());
      }
      catch (Throwable e) {
        result.completeExceptionally(e);
      }
    });
    return result;
  }

  /** The outcome of a submitted computation: a future and a promise at once. */
  public static final class SubmittedPromise<T> extends java.util.concurrent.CompletableFuture<T>
    implements org.jetbrains.concurrency.CancellablePromise<T> {
    private static Throwable unwrap(Throwable error) {
      return error instanceof java.util.concurrent.CompletionException && error.getCause() != null ? error.getCause() : error;
    }

    @Override
    public @NotNull org.jetbrains.concurrency.Promise<T> onSuccess(@NotNull java.util.function.Consumer<? super T> handler) {
      thenAccept(handler);
      return this;
    }

    @Override
    public @NotNull org.jetbrains.concurrency.Promise<T> onError(@NotNull java.util.function.Consumer<? super Throwable> handler) {
      whenComplete((value, error) -> {
        if (error != null) handler.accept(unwrap(error));
      });
      return this;
    }

    @Override
    public <R> @NotNull org.jetbrains.concurrency.Promise<R> then(@NotNull java.util.function.Function<? super T, ? extends R> done) {
      org.jetbrains.concurrency.AsyncPromise<R> result = new org.jetbrains.concurrency.AsyncPromise<>();
      whenComplete((value, error) -> {
        if (error != null) {
          result.setError(unwrap(error));
          return;
        }
        try {
          result.setResult(done.apply(value));
        }
        catch (Throwable e) {
          result.setError(e);
        }
      });
      return result;
    }

    @Override
    public @NotNull org.jetbrains.concurrency.Promise.State getState() {
      if (!isDone()) return org.jetbrains.concurrency.Promise.State.PENDING;
      return isCompletedExceptionally() ? org.jetbrains.concurrency.Promise.State.REJECTED : org.jetbrains.concurrency.Promise.State.SUCCEEDED;
    }

    @Override
    public T blockingGet(int timeout, @NotNull java.util.concurrent.TimeUnit timeUnit)
      throws java.util.concurrent.TimeoutException, java.util.concurrent.ExecutionException {
      try {
        return get(timeout, timeUnit);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new java.util.concurrent.ExecutionException(e);
      }
    }
  }
}
