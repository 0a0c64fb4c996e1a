// Stand-in for the host platform's ContainerUtil: collection factories.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static helpers that copy, filter, map and search collections and arrays, most of them building a
 * new ArrayList, HashSet or HashMap on each call.
 */
public final class ContainerUtil {
  private ContainerUtil() {
  }

  /**
   * A thread-safe map whose keys are held weakly.
   */
  /** A concurrent map whose keys the host holds softly; the stand-in holds them as any map does. */
  public static <K, V> @NotNull java.util.concurrent.ConcurrentMap<K, V> createConcurrentSoftMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  /**
   * Keys are held weakly as on the platform, but the result is a synchronized WeakHashMap rather
   * than a ConcurrentMap, so iterating it needs the map's own lock.
   */
  public static <K, V> @NotNull Map<K, V> createConcurrentWeakMap() {
    return Collections.synchronizedMap(new WeakHashMap<>());
  }

  /** A map whose values the host holds weakly; the stand-in holds them as any synchronized map does. */
  public static <K, V> @NotNull Map<K, V> createWeakValueMap() {
    return Collections.synchronizedMap(new java.util.HashMap<>());
  }

  /** The elements of both collections, each once, in order of first appearance. */
  public static <T> @NotNull java.util.Collection<T> union(@NotNull java.util.Collection<? extends T> set,
                                                          @NotNull java.util.Collection<? extends T> set2) {
    java.util.Set<T> result = new java.util.LinkedHashSet<>(set);
    result.addAll(set2);
    return result;
  }

  /** A reversed copy of the list. */
  public static <T> @NotNull java.util.List<T> reverse(@NotNull java.util.List<? extends T> elements) {
    java.util.List<T> list = new java.util.ArrayList<>(elements);
    Collections.reverse(list);
    return list;
  }

  public static <T> @NotNull java.util.ArrayList<T> newArrayList(@NotNull Iterable<? extends T> elements) {
    java.util.ArrayList<T> list = new java.util.ArrayList<>();
    for (T element : elements) list.add(element);
    return list;
  }

  public static <T> void addAll(@NotNull java.util.Collection<? super T> collection, @NotNull Iterable<? extends T> elements) {
    for (T element : elements) collection.add(element);
  }

  @SafeVarargs
  public static <T, A extends T> void addAll(@NotNull java.util.Collection<? super T> collection, A @NotNull ... elements) {
    java.util.Collections.addAll(collection, elements);
  }

  public static <T, V> V @NotNull [] map(T @NotNull [] array, @NotNull com.intellij.util.Function<? super T, ? extends V> mapping, V @NotNull [] emptyArray) {
    V[] result = java.util.Arrays.copyOf(emptyArray, array.length);
    for (int i = 0; i < array.length; i++) result[i] = mapping.fun(array[i]);
    return result;
  }

  public static <T, V> @NotNull java.util.List<V> map(T @NotNull [] array, @NotNull com.intellij.util.Function<? super T, ? extends V> mapping) {
    return map(java.util.Arrays.asList(array), mapping);
  }

  public static <T, V> @NotNull java.util.List<V> map(@NotNull java.util.Collection<? extends T> collection,
                                                     @NotNull com.intellij.util.Function<? super T, ? extends V> mapping) {
    java.util.List<V> result = new java.util.ArrayList<>(collection.size());
    for (T t : collection) result.add(mapping.fun(t));
    return result;
  }

  /** The only item of the collection; null when it has none or more than one. */
  public static <T> @org.jetbrains.annotations.Nullable T getOnlyItem(@NotNull java.util.Collection<? extends T> items) {
    return items.size() == 1 ? items.iterator().next() : null;
  }

  /** Whether both lists hold the same objects (by identity) in the same order. */
  public static <T> boolean equalsIdentity(@NotNull java.util.List<? extends T> list1, @NotNull java.util.List<? extends T> list2) {
    if (list1.size() != list2.size()) return false;
    for (int i = 0; i < list1.size(); i++) {
      if (list1.get(i) != list2.get(i)) return false;
    }
    return true;
  }

  /** Whether the condition accepts every item (true for none). */
  public static <T> boolean and(@NotNull Iterable<? extends T> iterable, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : iterable) {
      if (!condition.value(t)) return false;
    }
    return true;
  }

  /** Whether the condition accepts every item (true for none). */
  public static <T> boolean all(@NotNull java.util.Collection<? extends T> collection, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    return and(collection, condition);
  }

  /** The items of the collections, one after another, in one new list. */
  public static <T> @NotNull java.util.List<T> flatten(@NotNull Iterable<? extends java.util.Collection<? extends T>> collections) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (java.util.Collection<? extends T> collection : collections) {
      result.addAll(collection);
    }
    return result;
  }

  /** The index of the first item the condition accepts, or -1. */
  public static <T> int indexOf(@NotNull java.util.List<? extends T> list, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> @NotNull java.util.List<T> findAll(@NotNull java.util.Collection<? extends T> collection, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (T t : collection) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  public static <T> boolean exists(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T item : array) {
      if (condition.value(item)) return true;
    }
    return false;
  }

  public static <T> boolean exists(@NotNull Iterable<? extends T> iterable, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return true;
    }
    return false;
  }

  public static <T> @NotNull java.util.List<T> filter(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (T t : array) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  public static <T> @NotNull java.util.List<T> filter(@NotNull java.util.Collection<? extends T> collection, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (T t : collection) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  /** Whether the two collections share an element. */
  public static <T> boolean intersects(@NotNull java.util.Collection<? extends T> collection1, @NotNull java.util.Collection<? extends T> collection2) {
    for (T t : collection1) {
      if (collection2.contains(t)) return true;
    }
    return false;
  }

  public static <T, V> @NotNull java.util.List<V> mapNotNull(@NotNull java.util.Collection<? extends T> collection,
                                                            @NotNull com.intellij.util.Function<? super T, ? extends V> mapping) {
    java.util.List<V> result = new java.util.ArrayList<>(collection.size());
    for (T t : collection) {
      V v = mapping.fun(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  /** The non-null results of the mapping over the array, as an array of the given empty array's type. */
  public static <T, V> V @NotNull [] mapNotNull(T @NotNull [] array, @NotNull com.intellij.util.Function<? super T, ? extends V> mapping,
                                                V @NotNull [] emptyArray) {
    return mapNotNull(java.util.Arrays.asList(array), mapping).toArray(emptyArray);
  }

  @SafeVarargs
  public static <T> @NotNull java.util.HashSet<T> newHashSet(T @NotNull ... elements) {
    return new java.util.HashSet<>(java.util.Arrays.asList(elements));
  }

  public static <T> @NotNull java.util.Set<T> newConcurrentSet() {
    return java.util.concurrent.ConcurrentHashMap.newKeySet();
  }

  /** Sorts the list in place; the sort is stable. */
  public static <T> void sort(@NotNull java.util.List<T> list, @NotNull java.util.Comparator<? super T> comparator) {
    list.sort(comparator);
  }

  /** Sorts the array in place; the sort is stable. */
  public static <T> void sort(T @NotNull [] array, @NotNull java.util.Comparator<? super T> comparator) {
    java.util.Arrays.sort(array, comparator);
  }

  public static <T> @NotNull java.util.List<T> sorted(@NotNull java.util.Collection<? extends T> collection, @NotNull java.util.Comparator<? super T> comparator) {
    java.util.List<T> result = new java.util.ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T, V> V @NotNull [] map2Array(@NotNull java.util.Collection<? extends T> collection, @NotNull Class<? super V> aClass,
                                               @NotNull java.util.function.Function<? super T, ? extends V> mapper) {
    V[] result = (V[])java.lang.reflect.Array.newInstance(aClass, collection.size());
    int i = 0;
    for (T t : collection) result[i++] = mapper.apply(t);
    return result;
  }

  public static <T, V> V @NotNull [] map2Array(@NotNull java.util.Collection<? extends T> collection, V @NotNull [] to,
                                               @NotNull com.intellij.util.Function<? super T, ? extends V> mapper) {
    V[] result = to.length < collection.size() ? java.util.Arrays.copyOf(to, collection.size()) : to;
    int i = 0;
    for (T t : collection) result[i++] = mapper.fun(t);
    return result;
  }

  public static <T, V> V @NotNull [] map2Array(T @NotNull [] array, @NotNull Class<? super V> aClass,
                                               @NotNull java.util.function.Function<? super T, ? extends V> mapper) {
    return map2Array(java.util.Arrays.asList(array), aClass, mapper);
  }

  public static <T, K, V> @NotNull Map<K, V> map2Map(@NotNull java.util.Collection<? extends T> collection,
                                                     @NotNull com.intellij.util.Function<? super T, ? extends com.intellij.openapi.util.Pair<K, ? extends V>> mapper) {
    Map<K, V> result = new java.util.HashMap<>();
    for (T t : collection) {
      com.intellij.openapi.util.Pair<K, ? extends V> pair = mapper.fun(t);
      result.put(pair.first, pair.second);
    }
    return result;
  }
  public static <T, K, V> @NotNull Map<K, V> map2MapNotNull(@NotNull java.util.Collection<? extends T> collection,
                                                            @NotNull java.util.function.Function<? super T, ? extends com.intellij.openapi.util.Pair<K, ? extends V>> mapper) {
    Map<K, V> result = new java.util.HashMap<>();
    for (T t : collection) {
      com.intellij.openapi.util.Pair<K, ? extends V> pair = mapper.apply(t);
      if (pair != null) {
        result.put(pair.first, pair.second);
      }
    }
    return result;
  }

  public static <T> @NotNull java.util.List<T> emptyList() {
    return java.util.Collections.emptyList();
  }

  public static <E> @NotNull ImmutableList<E> immutableList(@NotNull java.util.List<? extends E> list) {
    java.util.List<E> copy = java.util.List.copyOf(list);
    return new ImmutableList<E>() {
      @Override
      public E get(int index) {
        return copy.get(index);
      }

      @Override
      public int size() {
        return copy.size();
      }
    };
  }

  public static <T, V extends T> V findInstance(@NotNull Iterable<? extends T> iterable, @NotNull Class<V> aClass) {
    for (T t : iterable) {
      if (aClass.isInstance(t)) return aClass.cast(t);
    }
    return null;
  }
  public static <T, V extends T> V findInstance(T @NotNull [] array, @NotNull Class<V> aClass) {
    return findInstance(java.util.Arrays.asList(array), aClass);
  }

  public static <T> @org.jetbrains.annotations.Nullable T find(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T item : array) {
      if (condition.value(item)) return item;
    }
    return null;
  }

  public static <T> java.util.@NotNull List<T> createLockFreeCopyOnWriteList() {
    return new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  public static <T> java.util.@NotNull List<T> createMaybeSingletonList(@org.jetbrains.annotations.Nullable T element) {
    return element == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(element);
  }

  public static <T> @org.jetbrains.annotations.Nullable T getFirstItem(@org.jetbrains.annotations.Nullable java.util.List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> @org.jetbrains.annotations.Nullable T getFirstItem(@org.jetbrains.annotations.Nullable java.util.Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  @SafeVarargs
  public static <T> java.util.@NotNull Set<T> immutableSet(T @NotNull ... elements) {
    return java.util.Collections.unmodifiableSet(new java.util.LinkedHashSet<>(java.util.Arrays.asList(elements)));
  }

  public static <T, U extends T> @NotNull java.util.List<U> filterIsInstance(@NotNull java.util.Collection<? extends T> collection, @NotNull Class<U> aClass) {
    java.util.List<U> result = new java.util.ArrayList<>();
    for (T t : collection) if (aClass.isInstance(t)) result.add(aClass.cast(t));
    return result;
  }

  public static <T> @org.jetbrains.annotations.Nullable T find(@NotNull Iterable<? extends T> iterable, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : iterable) if (condition.value(t)) return t;
    return null;
  }

  public static <T> void addIfNotNull(@NotNull java.util.Collection<? super T> result, @org.jetbrains.annotations.Nullable T element) {
    if (element != null) result.add(element);
  }

  /**
   * A new list holding the elements of both lists, first's first.
   */
  public static <T> @NotNull java.util.List<T> concat(@NotNull java.util.List<? extends T> first, @NotNull java.util.List<? extends T> second) {
    java.util.List<T> result = new java.util.ArrayList<>(first);
    result.addAll(second);
    return result;
  }

  /** The elements of both, first's first. */
  public static <T> @NotNull Iterable<T> concat(@NotNull Iterable<? extends T> first, @NotNull Iterable<? extends T> second) {
    java.util.List<T> result = new java.util.ArrayList<>();
    first.forEach(result::add);
    second.forEach(result::add);
    return result;
  }

  @SafeVarargs
  public static <T> @NotNull java.util.List<T> packNullables(T @NotNull ... elements) {
    java.util.List<T> list = new java.util.ArrayList<>();
    for (T element : elements) {
      if (element != null) list.add(element);
    }
    return list;
  }

  public static <T> @org.jetbrains.annotations.NotNull ConcurrentList<T> createConcurrentList() {
    return new LockFreeCopyOnWriteArrayList<>();
  }

  public static <T> @org.jetbrains.annotations.NotNull java.util.List<T> notNullize(@org.jetbrains.annotations.Nullable java.util.List<T> list) {
    return list == null ? java.util.Collections.emptyList() : list;
  }

  public static <T> boolean and(T @NotNull [] array, @NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : array) {
      if (!condition.value(t)) return false;
    }
    return true;
  }

  /** The results of the mapping for each element, one after another. */
  public static <T, V> @NotNull java.util.List<V> flatMap(@NotNull Iterable<? extends T> iterable,
                                                          @NotNull com.intellij.util.Function<? super T, ? extends java.util.List<? extends V>> mapping) {
    java.util.List<V> result = new java.util.ArrayList<>();
    for (T t : iterable) {
      result.addAll(mapping.fun(t));
    }
    return result;
  }

  /** A new list: the elements first, then the list. */
  @SafeVarargs
  public static <T> @NotNull java.util.List<T> prepend(@NotNull java.util.List<? extends T> list, T @NotNull ... values) {
    java.util.List<T> result = new java.util.ArrayList<>(values.length + list.size());
    java.util.Collections.addAll(result, values);
    result.addAll(list);
    return result;
  }

  public static <T, V> @NotNull java.util.Set<V> map2Set(@NotNull java.util.Collection<? extends T> collection,
                                                         @NotNull com.intellij.util.Function<? super T, ? extends V> mapping) {
    java.util.Set<V> result = new java.util.HashSet<>();
    for (T t : collection) {
      result.add(mapping.fun(t));
    }
    return result;
  }

  /** The non-null results of the mapping, as a set. */
  public static <T, V> @NotNull java.util.Set<V> map2SetNotNull(@NotNull java.util.Collection<? extends T> collection,
                                                                @NotNull com.intellij.util.Function<? super T, ? extends V> mapping) {
    java.util.Set<V> result = new java.util.HashSet<>();
    for (T t : collection) {
      V value = mapping.fun(t);
      if (value != null) result.add(value);
    }
    return result;
  }

  public static <T> @org.jetbrains.annotations.Nullable T getLastItem(@org.jetbrains.annotations.Nullable java.util.List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /** Whether the collection is null or has no items. */
  public static boolean isEmpty(@org.jetbrains.annotations.Nullable java.util.Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }
}
