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
    private final T myDefaultValue;

    public VcsLogUiProperty(@NotNull String name) {
      this(name, null);
    }

    /** A property with the value it has until one is set. */
    public VcsLogUiProperty(@NotNull String name, T defaultValue) {
      myName = name;
      myDefaultValue = defaultValue;
    }

    public T getDefaultValue() {
      return myDefaultValue;
    }

    public @NotNull String getName() {
      return myName;
    }
  }

  interface PropertiesChangeListener {
    <T> void onPropertyChanged(@NotNull VcsLogUiProperty<T> property);
  }
}
