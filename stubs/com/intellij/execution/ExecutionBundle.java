// Stand-in for the host platform's ExecutionBundle: the run framework's messages (the key itself where none is given).
package com.intellij.execution;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class ExecutionBundle extends DynamicBundle {
  private static final ExecutionBundle INSTANCE = new ExecutionBundle();

  private ExecutionBundle() {
    super("messages.ExecutionBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
