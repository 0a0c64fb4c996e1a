// Stand-in for the host platform's ConcurrentIntObjectMap: a thread-safe map from int keys to values.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConcurrentIntObjectMap<V> {
  @Nullable V get(int key);

  @Nullable V put(int key, @NotNull V value);

  /** The value already present, or null when [value] was put. */
  @Nullable V putIfAbsent(int key, @NotNull V value);
}
