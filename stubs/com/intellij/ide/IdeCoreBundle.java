// Stand-in for the host platform's IdeCoreBundle: messages of the IDE core; a key without a text is returned as the key.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class IdeCoreBundle {
  private IdeCoreBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    try {
      return MessageFormat.format(ResourceBundle.getBundle("messages.IdeCoreBundle").getString(key), params);
    }
    catch (MissingResourceException e) {
      return key;
    }
  }
}
