// Stand-in for the host platform's RecursionGuard: runs a computation unless its key is already being computed on this thread.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RecursionGuard<Key> {
  <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<T> computation);

  default <T, E extends Throwable> @Nullable T computePreventingRecursion(@NotNull Key key, boolean memoize,
                                                                          @NotNull ThrowableComputable<T, E> computation) throws E {
    Throwable[] thrown = new Throwable[1];
    T result = doPreventingRecursion(key, memoize, () -> {
      try {
        return computation.compute();
      }
      catch (Throwable e) {
        thrown[0] = e;
        return null;
      }
    });
    if (thrown[0] != null) {
      //noinspection unchecked
      throw (E)thrown[0];
    }
    return result;
  }
}
