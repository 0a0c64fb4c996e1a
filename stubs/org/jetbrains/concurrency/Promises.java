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

  public static <T> @NotNull Promise<T> resolvedPromise() {
    return resolvedPromise(null);
  }

  public static <T> @NotNull Promise<T> rejectedPromise(@NotNull Throwable error) {
    return new FuturePromise<>(CompletableFuture.failedFuture(error));
  }

  public static <T> @NotNull Promise<T> rejectedPromise(@NotNull String error) {
    return rejectedPromise(new RuntimeException(error));
  }

  public static <T> @NotNull Promise<T> rejectedPromise() {
    return rejectedPromise("rejected");
  }

  /** The promise of all the results, in order; rejected when any one is rejected. */
  public static <T> @NotNull Promise<java.util.List<T>> collectResults(@NotNull java.util.Collection<? extends Promise<? extends T>> promises) {
    AsyncPromise<java.util.List<T>> result = new AsyncPromise<>();
    int count = promises.size();
    if (count == 0) {
      result.setResult(new java.util.ArrayList<>());
      return result;
    }
    Object[] values = new Object[count];
    java.util.concurrent.atomic.AtomicInteger left = new java.util.concurrent.atomic.AtomicInteger(count);
    int i = 0;
    for (Promise<? extends T> promise : promises) {
      int index = i++;
      promise.onSuccess(value -> {
        values[index] = value;
        if (left.decrementAndGet() == 0) {
          @SuppressWarnings("unchecked") java.util.List<T> list = (java.util.List<T>)java.util.Arrays.asList(values);
          result.setResult(new java.util.ArrayList<>(list));
        }
      });
      promise.onError(result::setError);
    }
    return result;
  }

  /** The promise of all the results, in order; with [ignoreErrors] a rejected one gives null in its place instead of rejecting all. */
  public static <T> @NotNull Promise<java.util.List<T>> collectResults(@NotNull java.util.Collection<? extends Promise<? extends T>> promises,
                                                                      boolean ignoreErrors) {
    // Both forms here give the results in input order and, with ignoreErrors, a null for each
    // rejected promise, while the platform's collectResults adds results in the order they arrive
    // and leaves rejected ones out.
    if (!ignoreErrors) return collectResults(promises);
    java.util.List<Promise<T>> settled = new java.util.ArrayList<>();
    for (Promise<? extends T> promise : promises) {
      AsyncPromise<T> result = new AsyncPromise<>();
      promise.onSuccess(result::setResult);
      promise.onError(error -> result.setResult(null));
      settled.add(result);
    }
    return collectResults(settled);
  }

  public static @NotNull Promise<?> nullPromise() {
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

  /** The promise that settles when all settle; rejected when one is rejected. */
  public static @NotNull Promise<?> all(@NotNull java.util.Collection<? extends Promise<?>> promises) {
    return collectResults(new java.util.ArrayList<Promise<?>>(promises));
  }
}
