// Stand-in for the host platform's Macro: a $Name$ placeholder in tool settings and the value it stands for in a data context.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Macro {
  public abstract @NotNull String getName();

  public @NotNull String getDescription() {
    return getName();
  }

  /** The value, or null when the context lacks what it needs. */
  public abstract @Nullable String expand(@NotNull DataContext dataContext) throws ExecutionCancelledException;

  public static class ExecutionCancelledException extends Exception {
  }
}
