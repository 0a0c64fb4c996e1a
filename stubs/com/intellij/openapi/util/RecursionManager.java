// Stand-in for the host platform's RecursionManager: runs a computation unless the same key is already being computed on this thread.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public final class RecursionManager {
  private static final ThreadLocal<Set<Object>> ourInProgress = ThreadLocal.withInitial(HashSet::new);

  private RecursionManager() {
  }

  public static <T> @Nullable T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Computable<T> computation) {
    return createGuard("default").doPreventingRecursion(key, memoize, computation);
  }

  public static @NotNull <Key> RecursionGuard<Key> createGuard(@NotNull String id) {
    return new RecursionGuard<>() {
      @Override
      public <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<T> computation) {
        Object fullKey = java.util.List.of(id, key);
        Set<Object> inProgress = ourInProgress.get();
        // memoize is ignored here, while the platform uses it to allow thread-local caching of the
        // result while outer calls run.
        if (!inProgress.add(fullKey)) return null;
        try {
          return computation.compute();
        }
        finally {
          inProgress.remove(fullKey);
        }
      }
    };
  }
}
