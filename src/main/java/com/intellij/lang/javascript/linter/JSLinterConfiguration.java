package com.intellij.lang.javascript.linter;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * A project service that keeps one linter's settings: whether it is on, and its state. A linter starts off,
 * with its default state.
 */
public abstract class JSLinterConfiguration<T extends JSLinterState> {
  protected final Project myProject;
  private volatile ExtendedLinterState<T> myExtendedState;

  protected JSLinterConfiguration(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull <T extends JSLinterState> JSLinterConfiguration<T> getInstance(@NotNull Project project,
                                                                                        @NotNull Class<? extends JSLinterConfiguration<T>> configurationClass) {
    return project.getService(configurationClass);
  }

  protected abstract @NotNull T getDefaultState();

  public @NotNull ExtendedLinterState<T> getExtendedState() {
    return getExtendedState(true);
  }

  /**
   * The stored settings; where none are stored yet, the default ones (stored from then on) when asked to create
   * them, else null.
   */
  public ExtendedLinterState<T> getExtendedState(boolean createDefault) {
    ExtendedLinterState<T> state = myExtendedState;
    if (state == null && createDefault) {
      state = new ExtendedLinterState<>(false, getDefaultState());
      myExtendedState = state;
    }
    return state;
  }

  public void setExtendedState(@NotNull ExtendedLinterState<T> state) {
    myExtendedState = state;
  }
}
