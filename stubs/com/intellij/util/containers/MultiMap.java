// Stand-in for the host platform's MultiMap: a map from a key to a collection of values.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, __ -> new ArrayList<>()).add(value);
  }

  public @NotNull Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }

  public @NotNull Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public void clear() {
    myMap.clear();
  }

  public @NotNull Set<K> keySet() {
    return myMap.keySet();
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }
  public static <K, V> @NotNull MultiMap<K, V> empty() {
    return new MultiMap<>();
  }

  /**
   * Keys keep the order they were first put in.
   */
  public static <K, V> @NotNull MultiMap<K, V> createLinked() {
    return new MultiMap<>();
  }

  public void putAllValues(@NotNull Map<? extends K, ? extends V> from) {
    for (Map.Entry<? extends K, ? extends V> entry : from.entrySet()) putValue(entry.getKey(), entry.getValue());
  }

  public static <K, V> @NotNull MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  /** Removes one value of the key; the key goes when it has no values left. */
  public boolean remove(K key, V value) {
    Collection<V> values = myMap.get(key);
    if (values == null || !values.remove(value)) return false;
    if (values.isEmpty()) myMap.remove(key);
    return true;
  }
}
