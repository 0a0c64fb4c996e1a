// Stand-in for the host platform's ValueKey: a named key, and a matcher that picks the value of the key a name belongs to.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public interface ValueKey<T> {
  @NotNull String getName();

  static <T> @NotNull BeforeIf<T> match(@NotNull String name) {
    return new BeforeIf<>() {
      private Supplier<?> myFound;

      @Override
      public <V extends T> @NotNull BeforeThen<T, V> ifEq(@NotNull ValueKey<V> key) {
        BeforeIf<T> self = this;
        return supplier -> {
          if (myFound == null && key.getName().equals(name)) myFound = supplier;
          return self;
        };
      }

      @SuppressWarnings("unchecked")
      @Override
      public @Nullable T orNull() {
        return myFound == null ? null : (T)myFound.get();
      }
    };
  }

  interface BeforeIf<T> {
    <V extends T> @NotNull BeforeThen<T, V> ifEq(@NotNull ValueKey<V> key);

    @Nullable T orNull();
  }

  interface BeforeThen<T, V> {
    @NotNull BeforeIf<T> thenGet(@NotNull Supplier<? extends V> supplier);
  }
}
