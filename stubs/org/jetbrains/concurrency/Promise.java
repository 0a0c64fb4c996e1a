// Stand-in for the platform utilities's Promise: a result that arrives later.
package org.jetbrains.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public interface Promise<T> {
  @NotNull
  Promise<T> onSuccess(@NotNull Consumer<? super T> handler);

  @NotNull
  Promise<T> onError(@NotNull Consumer<? super Throwable> handler);

  <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done);

  @NotNull State getState();

  T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException;

  /** The promise of the promise that done returns, settled when that one settles. */
  default <R> @NotNull Promise<R> thenAsync(@NotNull Function<? super T, ? extends Promise<R>> done) {
    AsyncPromise<R> result = new AsyncPromise<>();
    onSuccess(value -> {
      Promise<R> next;
      try {
        next = done.apply(value);
      }
      catch (Throwable e) {
        result.setError(e);
        return;
      }
      next.onSuccess(result::setResult).onError(result::setError);
    });
    onError(result::setError);
    return result;
  }

  /** Calls the handler with the result, or with null when rejected. */
  default @NotNull Promise<T> onProcessed(@NotNull Consumer<? super T> handler) {
    onSuccess(handler);
    onError(error -> handler.accept(null));
    return this;
  }

  /** Settles the child promise as this one settles. */
  default @NotNull Promise<T> processed(@NotNull AsyncPromise<? super T> child) {
    onSuccess(child::setResult);
    onError(child::setError);
    return this;
  }

  default boolean isSucceeded() {
    return getState() == State.SUCCEEDED;
  }

  default T blockingGet(int timeoutMillis) throws TimeoutException, ExecutionException {
    return blockingGet(timeoutMillis, TimeUnit.MILLISECONDS);
  }

  enum State {PENDING, SUCCEEDED, REJECTED}
}
