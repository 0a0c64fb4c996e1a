// Stand-in for the platform utilities's AsyncPromise: a promise settled later by setResult or setError.
package org.jetbrains.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> myFuture;

  public AsyncPromise() {
    this(new CompletableFuture<>());
  }

  private AsyncPromise(@NotNull CompletableFuture<T> future) {
    myFuture = future;
  }

  public void setResult(@Nullable T result) {
    myFuture.complete(result);
  }

  public boolean setError(@NotNull Throwable error) {
    return myFuture.completeExceptionally(error);
  }

  /**
   * Wraps the text in a RuntimeException, where the platform's AsyncPromise rejects with a
   * MessageError.
   */
  public boolean setError(@NotNull String error) {
    return setError(new RuntimeException(error));
  }

  public boolean isDone() {
    return myFuture.isDone();
  }

  /** Rejects the promise as cancelled unless it is already done. */
  public boolean cancel() {
    return myFuture.cancel(false);
  }

  public boolean isSucceeded() {
    return getState() == State.SUCCEEDED;
  }

  @Override
  public @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler) {
    myFuture.thenAccept(handler);
    return this;
  }

  @Override
  public @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> handler) {
    myFuture.whenComplete((result, error) -> {
      if (error != null) handler.accept(error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
    });
    return this;
  }

  @Override
  public <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done) {
    return new AsyncPromise<>(myFuture.thenApply(done));
  }

  @Override
  public @NotNull State getState() {
    if (!myFuture.isDone()) return State.PENDING;
    return myFuture.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
  }

  @Override
  public T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException {
    return getFromFuture(myFuture, timeout, timeUnit);
  }

  static <T> T getFromFuture(@NotNull CompletableFuture<T> future, int timeout, @NotNull TimeUnit timeUnit)
    throws TimeoutException, ExecutionException {
    if (timeout <= 0 && !future.isDone()) throw new TimeoutException();
    try {
      return timeout <= 0 ? future.get() : future.get(timeout, timeUnit);
    }
    catch (InterruptedException | CancellationException e) {
      throw new ExecutionException(e);
    }
  }
}
