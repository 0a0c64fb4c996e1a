// Stand-in for the host platform's Strings: string helpers.
package com.intellij.openapi.util.text;

import java.util.Locale;

import org.jetbrains.annotations.Contract;

public final class Strings {
  private Strings() {
  }

  @Contract("null -> null; !null -> !null")
  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase(Locale.ENGLISH);
  }

  public static @org.jetbrains.annotations.NotNull String notNullize(String s) {
    return s == null ? "" : s;
  }

  @Contract("null -> false")
  public static boolean isNotEmpty(CharSequence s) {
    return s != null && s.length() > 0;
  }
}
