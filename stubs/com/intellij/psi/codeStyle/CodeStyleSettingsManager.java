// Stand-in for the host platform's CodeStyleSettingsManager: makes code style settings (the host's defaults here).
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public class CodeStyleSettingsManager {
  private static final CodeStyleSettingsManager INSTANCE = new CodeStyleSettingsManager();

  public static @NotNull CodeStyleSettingsManager getInstance() {
    return INSTANCE;
  }

  /** New settings holding the defaults. */
  public @NotNull CodeStyleSettings createSettings() {
    return new CodeStyleSettings();
  }
}
