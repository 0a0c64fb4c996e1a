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

  /** Whether both are the same string object (a trim that changed nothing returns its input). */
  public static boolean areSameInstance(@org.jetbrains.annotations.Nullable String s1, @org.jetbrains.annotations.Nullable String s2) {
    return s1 == s2;
  }

  public static boolean startsWith(@org.jetbrains.annotations.NotNull CharSequence text, int startIndex, @org.jetbrains.annotations.NotNull String prefix) {
    int length = prefix.length();
    return startIndex >= 0 && startIndex + length <= text.length() && text.subSequence(startIndex, startIndex + length).toString().equals(prefix);
  }

  public static @org.jetbrains.annotations.NotNull String escapeXmlEntities(@org.jetbrains.annotations.NotNull String text) {
    return StringUtil.escapeXmlEntities(text);
  }

  public static boolean containsChar(@org.jetbrains.annotations.NotNull String value, char ch) {
    return value.indexOf(ch) >= 0;
  }
}
