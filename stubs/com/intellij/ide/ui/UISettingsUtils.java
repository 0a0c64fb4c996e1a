// Stand-in for the host platform's UISettingsUtils: sizes derived from the appearance settings.
package com.intellij.ide.ui;

import org.jetbrains.annotations.NotNull;

public class UISettingsUtils {
  private static final UISettingsUtils ourInstance = new UISettingsUtils();

  public static @NotNull UISettingsUtils getInstance() {
    return ourInstance;
  }

  /** The editor font size of presentation mode. */
  public float getPresentationModeFontSize() {
    return 24f;
  }
}
