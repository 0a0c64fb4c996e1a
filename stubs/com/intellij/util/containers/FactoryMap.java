// Stand-in for the host platform's FactoryMap: a map that computes a missing value once from its key and keeps it (null too).
package com.intellij.util.containers;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Computes each key's value once on first get and caches it, keeping a null result through a
 * private sentinel.
 */
public final class FactoryMap<K, V> extends AbstractMap<K, V> {
  private static final Object NULL = new Object();
  private final Map<K, Object> myMap = new ConcurrentHashMap<>();
  private final Function<? super K, ? extends V> myFactory;

  private FactoryMap(Function<? super K, ? extends V> factory) {
    myFactory = factory;
  }

  public static <K, V> @NotNull Map<K, V> create(@NotNull Function<? super K, ? extends V> computeValue) {
    return new FactoryMap<>(computeValue);
  }

  @SuppressWarnings("unchecked")
  @Override
  public V get(Object key) {
    Object value = myMap.computeIfAbsent((K)key, k -> {
      V computed = myFactory.apply(k);
      return computed == null ? NULL : computed;
    });
    return value == NULL ? null : (V)value;
  }

  @Override
  public boolean containsKey(Object key) {
    return myMap.containsKey(key);
  }

  @SuppressWarnings("unchecked")
  @Override
  public @NotNull Set<Entry<K, V>> entrySet() {
    Map<K, V> copy = new java.util.LinkedHashMap<>();
    myMap.forEach((k, v) -> copy.put(k, v == NULL ? null : (V)v));
    return copy.entrySet();
  }
}
