// Stand-in for the platform utilities's Promise: a result that arrives later.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface Promise<T> {
  @NotNull
  Promise<T> onSuccess(@NotNull Consumer<? super T> handler);

  @NotNull
  Promise<T> onError(@NotNull Consumer<? super Throwable> handler);
}
