// Stand-in for the host platform's RunAnythingProviderBase: a Run Anything provider offering values by command text.
package com.intellij.ide.actions.runAnything.activity;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class RunAnythingProviderBase<V> {
  public abstract @NotNull Collection<V> getValues(@NotNull DataContext dataContext, @NotNull String pattern);

  public abstract void execute(@NotNull DataContext dataContext, @NotNull V value);

  public abstract @NotNull String getCommand(@NotNull V value);

  /** The value whose command is the typed text, if any. */
  public @Nullable V findMatchingValue(@NotNull DataContext dataContext, @NotNull String pattern) {
    for (V value : getValues(dataContext, pattern)) {
      if (getCommand(value).equals(pattern)) return value;
    }
    return null;
  }

  public @Nullable String getCompletionGroupTitle() {
    return null;
  }

  public @Nullable String getHelpGroupTitle() {
    return null;
  }
}
