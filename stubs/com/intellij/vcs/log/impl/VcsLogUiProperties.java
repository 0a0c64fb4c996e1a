// Stand-in for the version control log's VcsLogUiProperties: named settings of a log view, with change listeners.
package com.intellij.vcs.log.impl;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface VcsLogUiProperties {
  <T> @NotNull T get(@NotNull VcsLogUiProperty<T> property);

  <T> void set(@NotNull VcsLogUiProperty<T> property, @NotNull T value);

  <T> boolean exists(@NotNull VcsLogUiProperty<T> property);

  void addChangeListener(@NotNull PropertiesChangeListener listener);

  void addChangeListener(@NotNull PropertiesChangeListener listener, @NotNull Disposable parent);

  void removeChangeListener(@NotNull PropertiesChangeListener listener);

  class VcsLogUiProperty<T> {
    private final String myName;

    public VcsLogUiProperty(@NotNull String name) {
      myName = name;
    }

    public @NotNull String getName() {
      return myName;
    }
  }

  interface PropertiesChangeListener {
    <T> void onPropertyChanged(@NotNull VcsLogUiProperty<T> property);
  }
}
