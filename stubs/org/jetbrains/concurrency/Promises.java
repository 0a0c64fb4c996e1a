// Stand-in for the platform utilities's Promises: makes promises.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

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
  }
}
