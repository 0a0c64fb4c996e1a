// Stand-in for the host platform's DataKey: a typed name for a value in a DataContext.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataKey<T> implements com.intellij.openapi.util.ValueKey<T> {
  private static final Map<String, DataKey<?>> ourDataKeyIndex = new ConcurrentHashMap<>();
  private final String myName;

  private DataKey(@NotNull String name) {
    myName = name;
  }

  @SuppressWarnings("unchecked")
  public static @NotNull <T> DataKey<T> create(@NotNull String name) {
    return (DataKey<T>)ourDataKeyIndex.computeIfAbsent(name, DataKey::new);
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  public boolean is(@NotNull String dataId) {
    return myName.equals(dataId);
  }

  public @Nullable T getData(@NotNull DataContext dataContext) {
    return dataContext.getData(this);
  }

  @SuppressWarnings("unchecked")
  public @Nullable T getData(@NotNull DataProvider dataProvider) {
    return (T)dataProvider.getData(myName);
  }

  @Override
  public String toString() {
    return myName;
  }
}
