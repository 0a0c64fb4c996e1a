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

  /** The project's manager: the stand-in keeps one for all projects. */
  public static @NotNull CodeStyleSettingsManager getInstance(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  /** A copy of the settings that can be changed without touching them. */
  public @NotNull CodeStyleSettings cloneSettings(@NotNull CodeStyleSettings settings) {
    return settings.copy();
  }
}
