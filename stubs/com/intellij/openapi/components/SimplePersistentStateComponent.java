// Stand-in for the host platform's SimplePersistentStateComponent: a persistent component that keeps one BaseState.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;

public abstract class SimplePersistentStateComponent<T extends BaseState> implements PersistentStateComponent<T> {
  private T myState;

  protected SimplePersistentStateComponent(@NotNull T initialState) {
    myState = initialState;
  }

  @Override
  public final @NotNull T getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull T state) {
    myState = state;
  }
}
