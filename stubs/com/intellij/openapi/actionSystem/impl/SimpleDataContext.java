// Stand-in for the host platform's SimpleDataContext: a data context made of given values over a parent context.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class SimpleDataContext implements DataContext {
  private final Map<String, Object> myValues;
  private final DataContext myParent;

  private SimpleDataContext(@NotNull Map<String, Object> values, @Nullable DataContext parent) {
    myValues = values;
    myParent = parent;
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    if (myValues.containsKey(dataId)) return myValues.get(dataId);
    return myParent == null ? null : myParent.getData(dataId);
  }

  public static <T> @NotNull DataContext getSimpleContext(@NotNull DataKey<? super T> dataKey, @NotNull T data, @Nullable DataContext parent) {
    Map<String, Object> values = new HashMap<>();
    values.put(dataKey.getName(), data);
    return new SimpleDataContext(values, parent);
  }

  public static <T> @NotNull DataContext getSimpleContext(@NotNull DataKey<? super T> dataKey, @NotNull T data) {
    return getSimpleContext(dataKey, data, null);
  }

  public static @NotNull DataContext getProjectContext(@NotNull Project project) {
    return getSimpleContext(CommonDataKeys.PROJECT, project);
  }

  public static @NotNull Builder builder() {
    return new Builder(null);
  }

  public static final class Builder {
    private final Map<String, Object> myValues = new HashMap<>();
    private DataContext myParent;

    private Builder(@Nullable DataContext parent) {
      myParent = parent;
    }

    public @NotNull Builder setParent(@Nullable DataContext parent) {
      myParent = parent;
      return this;
    }

    public <T> @NotNull Builder add(@NotNull DataKey<? super T> dataKey, @Nullable T data) {
      if (data != null) myValues.put(dataKey.getName(), data);
      return this;
    }

    public @NotNull DataContext build() {
      return new SimpleDataContext(myValues, myParent);
    }
  }
}
