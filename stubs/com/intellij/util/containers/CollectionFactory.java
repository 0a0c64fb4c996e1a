// Stand-in for the host platform's CollectionFactory: sets and maps keyed by CharSequence content, over java.util sorted collections.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class CollectionFactory {
  private CollectionFactory() {
  }

  private static @NotNull Comparator<CharSequence> charSequenceOrder(boolean caseSensitive) {
    return (a, b) -> {
      int length = Math.min(a.length(), b.length());
      for (int i = 0; i < length; i++) {
        char ca = a.charAt(i);
        char cb = b.charAt(i);
        if (ca == cb) continue;
        if (!caseSensitive) {
          ca = Character.toLowerCase(Character.toUpperCase(ca));
          cb = Character.toLowerCase(Character.toUpperCase(cb));
          if (ca == cb) continue;
        }
        return ca - cb;
      }
      return a.length() - b.length();
    };
  }

  public static @NotNull Set<CharSequence> createCharSequenceSet(boolean caseSensitive, int expectedSize) {
    return new TreeSet<>(charSequenceOrder(caseSensitive));
  }

  public static @NotNull Set<CharSequence> createCharSequenceSet(boolean caseSensitive) {
    return new TreeSet<>(charSequenceOrder(caseSensitive));
  }

  public static <V> @NotNull Map<CharSequence, V> createCharSequenceMap(boolean caseSensitive) {
    return new TreeMap<>(charSequenceOrder(caseSensitive));
  }

  /**
   * A map whose keys are held weakly; keys are compared by equals, which for the callers' keys is identity.
   */
  public static <K, V> @NotNull Map<K, V> createWeakIdentityMap(int initialCapacity, float loadFactor) {
    return java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>(initialCapacity, loadFactor));
  }

  /**
   * A concurrent map whose keys are held weakly; keys are compared by identity (the callers' keys have no equals of their own).
   */
  /** A concurrent map (the stand-in keeps its values strongly). */
  public static <K, V> @NotNull java.util.concurrent.ConcurrentMap<K, V> createConcurrentSoftMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  public static <K, V> @NotNull java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakMap() {
    return new com.google.common.collect.MapMaker().weakKeys().makeMap();
  }

  /** A set of strings that compares them ignoring case, holding the given ones. */
  public static @NotNull java.util.Set<String> createCaseInsensitiveStringSet(@NotNull java.util.Collection<String> items) {
    java.util.Set<String> set = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    set.addAll(items);
    return set;
  }
}
