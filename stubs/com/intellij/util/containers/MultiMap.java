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

  /** The number of keys. */
  public int size() {
    return myMap.size();
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  /** The values of all keys, key by key. */
  public @NotNull Collection<V> values() {
    Collection<V> all = new ArrayList<>();
    for (Collection<V> values : myMap.values()) all.addAll(values);
    return all;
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

  /** Replaces the values kept for the key. */
  public void put(K key, @NotNull Collection<? extends V> values) {
    myMap.put(key, new ArrayList<>(values));
  }

  /** A copy of the map whose value collections can't be changed; the keys keep their order. */
  public @NotNull Map<K, Collection<V>> freezeValues() {
    Map<K, Collection<V>> result = new LinkedHashMap<>();
    for (Map.Entry<K, Collection<V>> entry : myMap.entrySet()) {
      result.put(entry.getKey(), java.util.Collections.unmodifiableList(new java.util.ArrayList<>(entry.getValue())));
    }
    return result;
  }
}
