// Stand-in for the host platform's ID: the name of a file-based or stub index, one instance per name.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ID<K, V> extends IndexId<K, V> {
  private static final Map<String, ID<?, ?>> ourRegistry = new ConcurrentHashMap<>();
  private final String myName;

  protected ID(@NotNull String name) {
    myName = name;
  }

  @SuppressWarnings("unchecked")
  public static <K, V> @NotNull ID<K, V> create(@NotNull String name) {
    return (ID<K, V>)ourRegistry.computeIfAbsent(name, ID::new);
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
