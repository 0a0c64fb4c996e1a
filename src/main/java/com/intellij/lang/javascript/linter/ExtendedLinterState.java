package com.intellij.lang.javascript.linter;

import org.jetbrains.annotations.NotNull;

/**
 * A linter's state together with whether the linter is turned on for the project.
 */
public final class ExtendedLinterState<T extends JSLinterState> {
  private final boolean myEnabled;
  private final @NotNull T myState;

  public ExtendedLinterState(boolean enabled, @NotNull T state) {
    myEnabled = enabled;
    myState = state;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public @NotNull T getState() {
    return myState;
  }
}
