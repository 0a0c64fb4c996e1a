// Stand-in for the host platform's NotNullLazyValue: a value computed once on first use.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

/**
 * getValue computes once under a lock, so lazy and atomicLazy behave the same here; the host
 * platform's plain lazy value computes without a lock and may compute more than once.
 */
public abstract class NotNullLazyValue<T> implements Supplier<T> {
  private volatile T myValue;

  protected abstract @NotNull T compute();

  public @NotNull T getValue() {
    T value = myValue;
    if (value == null) {
      synchronized (this) {
        value = myValue;
        if (value == null) myValue = value = compute();
      }
    }
    return value;
  }

  @Override
  public T get() {
    return getValue();
  }

  public boolean isComputed() {
    return myValue != null;
  }

  public static <T> @NotNull NotNullLazyValue<T> lazy(@NotNull Supplier<? extends @NotNull T> supplier) {
    return new NotNullLazyValue<>() {
      @Override
      protected @NotNull T compute() {
        return supplier.get();
      }
    };
  }

  public static <T> @NotNull NotNullLazyValue<T> atomicLazy(@NotNull Supplier<? extends @NotNull T> supplier) {
    return lazy(supplier);
  }

  public static <T> @NotNull NotNullLazyValue<T> createValue(@NotNull Supplier<? extends @NotNull T> supplier) {
    return lazy(supplier);
  }

  public static <T> @NotNull NotNullLazyValue<T> createConstantValue(@NotNull T value) {
    return lazy(() -> value);
  }
}
