// Stand-in for the host platform's NullableLazyValue: a value, possibly null, computed once on first use.
package com.intellij.openapi.util;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NullableLazyValue<T> {
  private volatile boolean myComputed;
  private T myValue;

  protected abstract @Nullable T compute();

  public @Nullable T getValue() {
    if (!myComputed) {
      synchronized (this) {
        if (!myComputed) {
          myValue = compute();
          myComputed = true;
        }
      }
    }
    return myValue;
  }

  public static <T> @NotNull NullableLazyValue<T> lazyNullable(@NotNull Supplier<? extends T> supplier) {
    return new NullableLazyValue<>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }

  /** As {@link #lazyNullable}: the value is computed once, under the lock. */
  public static <T> @NotNull NullableLazyValue<T> atomicLazyNullable(@NotNull Supplier<? extends T> supplier) {
    return lazyNullable(supplier);
  }
}
