// Stand-in for the host platform's Configurable: a settings page the host shows, applies and resets.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/** A named settings page; createComponent, isModified, apply, reset and disposeUIResources come from UnnamedConfigurable. */
public interface Configurable extends UnnamedConfigurable {
  @Nls
  String getDisplayName();

  default @Nullable String getHelpTopic() {
    return null;
  }

  /** Marks a page that scrolls itself, so the settings dialog adds no scroll pane. */
  interface NoScroll {
  }
}
