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

  default T blockingGet(int timeoutMillis) throws TimeoutException, ExecutionException {
    return blockingGet(timeoutMillis, TimeUnit.MILLISECONDS);
  }

  enum State {PENDING, SUCCEEDED, REJECTED}
}
