// Stand-in for the host platform's ValueKey: a named key, and a matcher that picks the value of the key a name belongs to.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public interface ValueKey<T> {
  @NotNull String getName();

  // Not generic, so Kotlin callers need no type argument; Java's ValueKey.<Object>match(...) still compiles (the argument is ignored).
  static @NotNull BeforeIf<Object> match(@NotNull String name) {
    return new BeforeIf<>() {
      private Supplier<?> myFound;

      @Override
      public <V> @NotNull BeforeThen<Object, V> ifEq(@NotNull ValueKey<V> key) {
        BeforeIf<Object> self = this;
        return supplier -> {
          if (myFound == null && key.getName().equals(name)) myFound = supplier;
          return self;
        };
      }

      @SuppressWarnings("unchecked")
      @Override
      public @Nullable Object orNull() {
        return myFound == null ? null : myFound.get();
      }
    };
  }

  interface BeforeIf<T> {
    <V extends T> @NotNull BeforeThen<T, V> ifEq(@NotNull ValueKey<V> key);

    @Nullable T orNull();
  }

  interface BeforeThen<T, V> {
    @NotNull BeforeIf<T> thenGet(@NotNull Supplier<? extends V> supplier);

    default @NotNull BeforeIf<T> then(@Nullable V value) {
      return thenGet(() -> value);
    }
  }
}
