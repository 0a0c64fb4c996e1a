// Stand-in for the host platform's KeyFMap: an immutable map of user-data keys to values.
package com.intellij.util.keyFMap;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class KeyFMap {
  public static final KeyFMap EMPTY_MAP = new KeyFMap(Map.of());

  private final Map<Key<?>, Object> myMap;

  private KeyFMap(@NotNull Map<Key<?>, Object> map) {
    myMap = map;
  }

  /** A new map with the key set to the value. */
  public @NotNull <V> KeyFMap plus(@NotNull Key<V> key, @NotNull V value) {
    Map<Key<?>, Object> map = new HashMap<>(myMap);
    map.put(key, value);
    return new KeyFMap(map);
  }

  @SuppressWarnings("unchecked")
  public @Nullable <V> V get(@NotNull Key<V> key) {
    return (V)myMap.get(key);
  }
}
