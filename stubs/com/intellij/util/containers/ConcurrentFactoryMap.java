// Stand-in for the host platform's ConcurrentFactoryMap: a thread-safe map that computes a missing value from its key on first get.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

public final class ConcurrentFactoryMap {
  private ConcurrentFactoryMap() {
  }

  public static <K, V> @NotNull ConcurrentMap<K, V> createMap(@NotNull Function<? super K, ? extends V> computeValue) {
    return new ConcurrentHashMap<>() {
      @Override
      public V get(Object key) {
        V value = super.get(key);
        if (value != null) return value;
        //noinspection unchecked
        V computed = computeValue.apply((K)key);
        if (computed == null) return null;
        V previous = putIfAbsent((K)key, computed);
        return previous != null ? previous : computed;
      }
    };
  }
}
