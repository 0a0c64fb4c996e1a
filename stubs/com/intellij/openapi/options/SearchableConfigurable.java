// Stand-in for the host platform's SearchableConfigurable: a settings page with an id that the settings search can open at an option.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SearchableConfigurable extends Configurable {
  @NotNull String getId();

  default @Nullable Runnable enableSearch(String option) {
    return null;
  }
}
