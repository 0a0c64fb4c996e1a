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
  private java.util.function.Supplier<Collection<V>> myCollectionFactory = ArrayList::new;

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, __ -> myCollectionFactory.get()).add(value);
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

  /** The values of all keys, key by key: a live view; removing through it drops a key left with no values. */
  public @NotNull Collection<V> values() {
    return new java.util.AbstractCollection<V>() {
      @Override
      public @NotNull java.util.Iterator<V> iterator() {
        java.util.Iterator<Collection<V>> keys = myMap.values().iterator();
        return new java.util.Iterator<V>() {
          private Collection<V> myCurrent;
          private java.util.Iterator<V> myValues = Collections.emptyIterator();

          @Override
          public boolean hasNext() {
            while (!myValues.hasNext() && keys.hasNext()) {
              myCurrent = keys.next();
              myValues = myCurrent.iterator();
            }
            return myValues.hasNext();
          }

          @Override
          public V next() {
            if (!hasNext()) throw new java.util.NoSuchElementException();
            return myValues.next();
          }

          @Override
          public void remove() {
            myValues.remove();
            if (myCurrent.isEmpty()) keys.remove();
          }
        };
      }

      @Override
      public int size() {
        int size = 0;
        for (Collection<V> values : myMap.values()) size += values.size();
        return size;
      }
    };
  }

  /** Removes the key; gives back its values, or null when it had none. */
  public @org.jetbrains.annotations.Nullable Collection<V> remove(K key) {
    return myMap.remove(key);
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

  /** Keys keep the order they were first put in; each key's values are a set kept in the order they were put in. */
  public static <K, V> @NotNull MultiMap<K, V> createLinkedSet() {
    MultiMap<K, V> map = new MultiMap<>();
    map.myCollectionFactory = java.util.LinkedHashSet::new;
    return map;
  }

  public static <K, V> @NotNull MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  /** Each key's values are a set. */
  public static <K, V> @NotNull MultiMap<K, V> createSet() {
    MultiMap<K, V> map = new MultiMap<>();
    map.myCollectionFactory = java.util.HashSet::new;
    return map;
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
