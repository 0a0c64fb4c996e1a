// Stand-in for the host platform's DataContext: the values (project, file, editor, ...) an action works on.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataContext {
  DataContext EMPTY_CONTEXT = dataId -> null;

  @Nullable Object getData(@NotNull String dataId);

  @SuppressWarnings("unchecked")
  default <T> @Nullable T getData(@NotNull DataKey<T> key) {
    return (T)getData(key.getName());
  }
}
