// Stand-in for the host platform's StartupUiUtil: facts about the current look and feel.
package com.intellij.util.ui;

import javax.swing.UIManager;

public final class StartupUiUtil {
  private StartupUiUtil() {
  }

  public static boolean isUnderDarcula() {
    return UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().getName().contains("Darcula");
  }
}
