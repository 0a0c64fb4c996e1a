// Stand-in for the host platform's PathShortener: shows paths in a text field shortened (~ for the home folder) and reads them back whole; the stand-in shows them whole.
package com.intellij.webcore.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;

public final class PathShortener {
  private PathShortener() {
  }

  public static void enablePathShortening(@NotNull JTextField textField, @Nullable JTextField baseDirTextField) {
  }

  /** The path in the field, trimmed. */
  public static @NotNull String getAbsolutePath(@NotNull JTextField textField) {
    return textField.getText().trim();
  }
}
