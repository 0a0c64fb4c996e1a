// Stand-in for the host platform's ProcessingContext: values a pattern match leaves for its caller, by key.
package com.intellij.util;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> myMap = new HashMap<>();

  public <T> void put(@NotNull Key<T> key, T value) {
    myMap.put(key, value);
  }

  public <T> T get(@NotNull Key<T> key) {
    //noinspection unchecked
    return (T)myMap.get(key);
  }

  public void put(@NotNull Object key, Object value) {
    myMap.put(key, value);
  }

  public Object get(@NotNull Object key) {
    return myMap.get(key);
  }
}
