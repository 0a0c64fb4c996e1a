// Stand-in for the host platform's UserDataHolderBase: a plain map-backed UserDataHolder.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolderEx {
  private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  @Override
  public @Nullable <T> T getUserData(@NotNull Key<T> key) {
    return (T)userData.get(key);
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    if (value == null) userData.remove(key);
    else userData.put(key, value);
  }

  @SuppressWarnings("unchecked")
  @Override
  public @NotNull <T> T putUserDataIfAbsent(@NotNull Key<T> key, @NotNull T value) {
    return (T)userData.computeIfAbsent(key, k -> value);
  }

  @Override
  public <T> boolean replace(@NotNull Key<T> key, T oldValue, T newValue) {
    synchronized (userData) {
      if (!Objects.equals(userData.get(key), oldValue)) return false;
      putUserData(key, newValue);
      return true;
    }
  }

  /**
   * Keys already on the other holder survive here, while the platform replaces the other holder's
   * whole user map with this one's.
   */
  public void copyUserDataTo(@NotNull UserDataHolderBase other) {
    other.userData.putAll(userData);
  }
}
