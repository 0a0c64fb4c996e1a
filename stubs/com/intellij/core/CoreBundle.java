// Stand-in for the host platform's CoreBundle: messages of the platform core; a key without a text is returned as the key.
package com.intellij.core;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class CoreBundle {
  private CoreBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    try {
      return MessageFormat.format(ResourceBundle.getBundle("messages.CoreBundle").getString(key), params);
    }
    catch (MissingResourceException e) {
      return key;
    }
  }
}
