// Stand-in for the host platform's ConcurrentCollectionFactory: thread-safe collections.
package com.intellij.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  public static <K, V> @NotNull java.util.concurrent.ConcurrentMap<K, V> createConcurrentMap() {
    return new ConcurrentHashMap<>();
  }

  public static <T> @NotNull Set<T> createConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }
}
