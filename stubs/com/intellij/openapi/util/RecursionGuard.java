// Stand-in for the host platform's RecursionGuard: runs a computation unless its key is already being computed on this thread.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RecursionGuard<Key> {
  <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<T> computation);
}
