package com.intellij.javascript.testFramework.util;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Joins names with a separator and splits them back: a separator or backslash inside a name is written with a backslash before
 * it, so "a.b" and "c" joined by '.' give "a\.b.c".
 */
public final class EscapeUtils {
  private EscapeUtils() {
  }

  public static @NotNull String join(@NotNull List<String> components, char separator) {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (String component : components) {
      if (!first) {
        result.append(separator);
      }
      first = false;
      for (int i = 0; i < component.length(); i++) {
        char c = component.charAt(i);
        if (c == separator || c == '\\') {
          result.append('\\');
        }
        result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * The names of a joined string; a backslash takes the character after it as it is.
   */
  public static @NotNull List<String> split(@NotNull String joined, char separator) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    for (int i = 0; i < joined.length(); i++) {
      char c = joined.charAt(i);
      if (c == '\\' && i + 1 < joined.length()) {
        current.append(joined.charAt(++i));
      }
      else if (c == separator) {
        result.add(current.toString());
        current.setLength(0);
      }
      else {
        current.append(c);
      }
    }
    result.add(current.toString());
    return result;
  }
}
