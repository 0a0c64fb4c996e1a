// Stand-in for the host platform's UISettings: the IDE's appearance settings (presentation mode off, no font scaling).
package com.intellij.ide.ui;

import org.jetbrains.annotations.NotNull;

public class UISettings {
  private static final UISettings ourInstance = new UISettings();

  /** The factor fonts are scaled by for the screen. */
  public static final float defFontScale = 1.0f;

  private boolean myPresentationMode;

  public static @NotNull UISettings getInstance() {
    return ourInstance;
  }

  public boolean getPresentationMode() {
    return myPresentationMode;
  }

  public void setPresentationMode(boolean presentationMode) {
    myPresentationMode = presentationMode;
  }
}
