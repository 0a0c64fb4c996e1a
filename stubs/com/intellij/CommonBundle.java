// Stand-in for the host platform's CommonBundle: the texts of common buttons.
package com.intellij;

import org.jetbrains.annotations.NotNull;

public final class CommonBundle {
  private CommonBundle() {
  }

  public static @NotNull String getErrorTitle() {
    return "Error";
  }

  public static @NotNull String getOkButtonText() {
    return "OK";
  }

  public static @NotNull String getCancelButtonText() {
    return "Cancel";
  }
}
