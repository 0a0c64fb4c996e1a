// Stand-in for the platform utilities's Promises: makes promises.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class Promises {
  private Promises() {
  }

  public static <T> @NotNull Promise<T> resolvedPromise(T value) {
    return new FuturePromise<>(CompletableFuture.completedFuture(value));
  }

  public static @NotNull Promise<?> resolvedPromise() {
    return resolvedPromise(null);
  }

  private static final class FuturePromise<T> implements Promise<T> {
    private final CompletableFuture<T> myFuture;

    FuturePromise(CompletableFuture<T> future) {
      myFuture = future;
    }

    @Override
    public @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler) {
      myFuture.thenAccept(handler);
      return this;
    }

    @Override
    public @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> handler) {
      myFuture.exceptionally(error -> {
        handler.accept(error);
        return null;
      });
      return this;
    }

    @Override
    public <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done) {
      return new FuturePromise<>(myFuture.thenApply(done));
    }

    @Override
    public @NotNull State getState() {
      if (!myFuture.isDone()) return State.PENDING;
      return myFuture.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
    }

    @Override
    public T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException {
      return AsyncPromise.getFromFuture(myFuture, timeout, timeUnit);
    }
  }
}
