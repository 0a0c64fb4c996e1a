// Stand-in for the host platform's ResolveState: an immutable map of values handed along a scope walk.
package com.intellij.psi;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ResolveState {
  private static final ResolveState ourInitialState = new ResolveState(Map.of());
  private final Map<Key<?>, Object> myValues;

  private ResolveState(@NotNull Map<Key<?>, Object> values) {
    myValues = values;
  }

  public static @NotNull ResolveState initial() {
    return ourInitialState;
  }

  public @NotNull <T> ResolveState put(@NotNull Key<T> key, T value) {
    Map<Key<?>, Object> values = new HashMap<>(myValues);
    values.put(key, value);
    return new ResolveState(values);
  }

  @SuppressWarnings("unchecked")
  public <T> @Nullable T get(@NotNull Key<T> key) {
    return (T)myValues.get(key);
  }
}
