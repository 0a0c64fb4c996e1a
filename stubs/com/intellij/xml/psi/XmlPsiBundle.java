// Stand-in for the host platform's XmlPsiBundle: messages of the XML and HTML support; a key without a text is returned as the key.
package com.intellij.xml.psi;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class XmlPsiBundle {
  private XmlPsiBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    try {
      return MessageFormat.format(ResourceBundle.getBundle("messages.XmlPsiBundle").getString(key), params);
    }
    catch (MissingResourceException e) {
      return key;
    }
  }
}
