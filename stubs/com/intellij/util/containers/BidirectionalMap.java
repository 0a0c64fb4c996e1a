// Stand-in for the host platform's BidirectionalMap: a map that also finds the keys of a value.
package com.intellij.util.containers;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BidirectionalMap<K, V> extends HashMap<K, V> {
  public @Nullable List<K> getKeysByValue(V value) {
    List<K> keys = new ArrayList<>();
    for (Map.Entry<K, V> entry : entrySet()) {
      if (Objects.equals(entry.getValue(), value)) keys.add(entry.getKey());
    }
    return keys.isEmpty() ? null : keys;
  }
}
