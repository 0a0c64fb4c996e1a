// Stand-in for the host platform's UserActivityProviderComponent: a component that tells listeners when the user changed it.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.event.ChangeListener;

public interface UserActivityProviderComponent {
  void addChangeListener(@NotNull ChangeListener changeListener);

  void removeChangeListener(@NotNull ChangeListener changeListener);
}
