// Stand-in for the host platform's ConcurrentCollectionFactory: thread-safe collections.
package com.intellij.concurrency;

import com.intellij.util.containers.ConcurrentIntObjectMap;
import org.jetbrains.annotations.NotNull;

import java.lang.ref.SoftReference;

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

  public static <V> @NotNull ConcurrentIntObjectMap<V> createConcurrentIntObjectMap() {
    ConcurrentHashMap<Integer, V> map = new ConcurrentHashMap<>();
    return new ConcurrentIntObjectMap<>() {
      @Override
      public V get(int key) {
        return map.get(key);
      }

      @Override
      public V put(int key, @NotNull V value) {
        return map.put(key, value);
      }

      @Override
      public V putIfAbsent(int key, @NotNull V value) {
        return map.putIfAbsent(key, value);
      }
    };
  }

  /** Values are held softly: one the JVM drops under memory pressure reads back as absent. */
  public static <V> @NotNull ConcurrentIntObjectMap<V> createConcurrentIntObjectSoftValueMap() {
    // Cleared references stay in the map until their key is written again, whereas the platform's
    // soft-value map removes entries once their values are collected.
    ConcurrentHashMap<Integer, SoftReference<V>> map = new ConcurrentHashMap<>();
    return new ConcurrentIntObjectMap<>() {
      @Override
      public V get(int key) {
        SoftReference<V> ref = map.get(key);
        return ref == null ? null : ref.get();
      }

      @Override
      public V put(int key, @NotNull V value) {
        SoftReference<V> old = map.put(key, new SoftReference<>(value));
        return old == null ? null : old.get();
      }

      @Override
      public V putIfAbsent(int key, @NotNull V value) {
        SoftReference<V> ref = new SoftReference<>(value);
        while (true) {
          SoftReference<V> old = map.putIfAbsent(key, ref);
          if (old == null) return null;
          V oldValue = old.get();
          if (oldValue != null) return oldValue;
          if (map.replace(key, old, ref)) return null;
        }
      }
    };
  }
}
