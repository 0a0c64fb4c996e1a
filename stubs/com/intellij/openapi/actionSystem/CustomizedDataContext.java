// Stand-in for the host platform's CustomizedDataContext: a data context whose provider answers first, the parent context after.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomizedDataContext implements DataContext {
  private final DataContext myParent;
  private final DataProvider myProvider;

  private CustomizedDataContext(@NotNull DataContext parent, @NotNull DataProvider provider) {
    myParent = parent;
    myProvider = provider;
  }

  public static @NotNull CustomizedDataContext create(@NotNull DataContext parent, @NotNull DataProvider provider) {
    return new CustomizedDataContext(parent, provider);
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    Object value = myProvider.getData(dataId);
    return value != null ? value : myParent.getData(dataId);
  }
}
