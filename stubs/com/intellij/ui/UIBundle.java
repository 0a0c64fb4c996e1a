// Stand-in for the host platform's UIBundle: messages of the platform UI; a key without a text is returned as the key.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class UIBundle {
  private UIBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    try {
      return MessageFormat.format(ResourceBundle.getBundle("messages.UIBundle").getString(key), params);
    }
    catch (MissingResourceException e) {
      return key;
    }
  }
}
