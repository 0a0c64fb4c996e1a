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

  /** The text of a common key ("button.ok" and the like); other keys come back as they are. */
  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return switch (key) {
      case "button.ok" -> getOkButtonText();
      case "button.cancel" -> getCancelButtonText();
      case "button.delete" -> "Delete";
      case "button.without.mnemonic.close" -> "Close";
      case "title.console" -> "Console";
      default -> key;
    };
  }
}
