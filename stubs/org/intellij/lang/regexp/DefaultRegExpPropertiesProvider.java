// Stand-in for the RegExp plug-in's DefaultRegExpPropertiesProvider (org.intellij.lang.regexp): the common character classes.
package org.intellij.lang.regexp;

import org.jetbrains.annotations.NotNull;

/**
 * Only the six backslash classes are kept here; the plugin's class also lists Unicode property
 * names and their descriptions.
 */
public final class DefaultRegExpPropertiesProvider {
  private static final DefaultRegExpPropertiesProvider INSTANCE = new DefaultRegExpPropertiesProvider();

  private final String[][] myCharacterClasses = {
    {"d", "digit: [0-9]"},
    {"D", "nondigit: [^0-9]"},
    {"s", "whitespace [ \\t\\n\\x0B\\f\\r]"},
    {"S", "non-whitespace [^\\s]"},
    {"w", "word character [a-zA-Z_0-9]"},
    {"W", "nonword character [^\\w]"},
  };

  public static DefaultRegExpPropertiesProvider getInstance() {
    return INSTANCE;
  }

  public String @NotNull [] @NotNull [] getKnownCharacterClasses() {
    return myCharacterClasses;
  }
}
