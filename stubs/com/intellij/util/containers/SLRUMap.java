// Stand-in for the host platform's SLRUMap: a bounded map that drops its least recently used entries.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SLRUMap<K, V> {
  private final int myCapacity;
  private final LinkedHashMap<K, V> myMap = new LinkedHashMap<>(16, 0.75f, true);

  /**
   * Unlike the platform's segmented map with separate protected and probational queues, this stub
   * keeps one access-ordered LRU list holding their summed size, and at least one entry.
   */
  public SLRUMap(int protectedQueueSize, int probationalQueueSize) {
    myCapacity = Math.max(1, protectedQueueSize + probationalQueueSize);
  }

  public @Nullable V get(K key) {
    return myMap.get(key);
  }

  public void put(K key, @NotNull V value) {
    V old = myMap.put(key, value);
    if (old != null && old != value) onDropFromCache(key, old);
    while (myMap.size() > myCapacity) {
      Map.Entry<K, V> eldest = myMap.entrySet().iterator().next();
      myMap.remove(eldest.getKey());
      onDropFromCache(eldest.getKey(), eldest.getValue());
    }
  }

  public void clear() {
    List<Map.Entry<K, V>> entries = new ArrayList<>(myMap.entrySet());
    myMap.clear();
    for (Map.Entry<K, V> entry : entries) onDropFromCache(entry.getKey(), entry.getValue());
  }

  protected void onDropFromCache(K key, @NotNull V value) {
  }
}
