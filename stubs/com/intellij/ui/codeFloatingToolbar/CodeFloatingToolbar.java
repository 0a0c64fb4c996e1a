// Stand-in for the host platform's CodeFloatingToolbar: the toolbar floating over a selection in the editor; it can be
// turned off for a while (the stand-in shows no toolbar).
package com.intellij.ui.codeFloatingToolbar;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeFloatingToolbar {
  private static volatile boolean ourTemporarilyDisabled;

  private CodeFloatingToolbar() {
  }

  /** The toolbar shown over the editor; the stand-in shows none. */
  public static @Nullable CodeFloatingToolbar getToolbar(@Nullable Editor editor) {
    return null;
  }

  public static boolean isTemporarilyDisabled() {
    return ourTemporarilyDisabled;
  }

  public static void temporarilyDisable() {
    temporarilyDisable(true);
  }

  public static void temporarilyDisable(boolean disable) {
    ourTemporarilyDisabled = disable;
  }

  /** Hides the toolbar soon. */
  public void scheduleHide() {
  }
}
