// Stand-in for the host platform's Configurable: a settings page the host shows, applies and resets.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public interface Configurable {
  @Nls
  String getDisplayName();

  @Nullable
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default @Nullable String getHelpTopic() {
    return null;
  }

  default void disposeUIResources() {
  }

  /** Marks a page that scrolls itself, so the settings dialog adds no scroll pane. */
  interface NoScroll {
  }
}
