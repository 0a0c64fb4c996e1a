// Stand-in for the host platform's ClearableLazyValue: a value computed on first use and kept until dropped.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public abstract class ClearableLazyValue<T> {
  private volatile boolean myComputed;
  private T myValue;

  public static <T> @NotNull ClearableLazyValue<T> create(@NotNull Supplier<? extends T> computable) {
    return new ClearableLazyValue<>() {
      @Override
      protected @NotNull T compute() {
        return computable.get();
      }
    };
  }

  /** The same as create: getValue is synchronized here. */
  public static <T> @NotNull ClearableLazyValue<T> createAtomic(@NotNull Supplier<? extends T> computable) {
    return create(computable);
  }

  protected abstract @NotNull T compute();

  public synchronized @NotNull T getValue() {
    if (!myComputed) {
      myValue = compute();
      myComputed = true;
    }
    return myValue;
  }

  public boolean isCached() {
    return myComputed;
  }

  public synchronized void drop() {
    myComputed = false;
    myValue = null;
  }
}
