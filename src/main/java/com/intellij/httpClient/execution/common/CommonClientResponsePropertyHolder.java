package com.intellij.httpClient.execution.common;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the extra values of a response by their property key; holders that keep none answer null.
 */
public interface CommonClientResponsePropertyHolder {
  default <T> @Nullable T get(@NotNull CommonClientResponseProperty<T> property) {
    return null;
  }

  default <T> void set(@NotNull CommonClientResponseProperty<T> property, T value) {
  }

  final class MapBasedHolder implements CommonClientResponsePropertyHolder {
    private final Map<CommonClientResponseProperty<?>, Object> myValues = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> @Nullable T get(@NotNull CommonClientResponseProperty<T> property) {
      return (T)myValues.get(property);
    }

    /**
     * A null value removes the property.
     */
    @Override
    public <T> void set(@NotNull CommonClientResponseProperty<T> property, T value) {
      if (value == null) {
        myValues.remove(property);
      }
      else {
        myValues.put(property, value);
      }
    }
  }
}
