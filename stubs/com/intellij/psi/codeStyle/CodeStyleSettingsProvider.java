// Stand-in for the host platform's CodeStyleSettingsProvider: adds custom settings and a settings page to the code style settings.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CodeStyleSettingsProvider {
  public @Nullable CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return null;
  }

  public abstract @NotNull CodeStyleConfigurable createConfigurable(@NotNull CodeStyleSettings settings,
                                                                    @NotNull CodeStyleSettings modelSettings);

  public @Nullable String getConfigurableDisplayName() {
    return null;
  }
}
