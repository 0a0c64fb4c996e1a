package com.intellij.lang.javascript;

import org.jetbrains.annotations.NotNull;

/**
 * String helpers for JavaScript literals and names: quotes, escapes and case styles.
 */
public final class JSStringUtil {
  private JSStringUtil() {
  }

  public static boolean isDoubleQuotedString(@NotNull String text) {
    return text.length() >= 2 && text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"';
  }

  private static boolean isQuote(char c) {
    return c == '"' || c == '\'' || c == '`';
  }

  /**
   * Drops the quotes around a literal's text (', " or `); the escapes inside stay as written.
   * A text without a matching pair of quotes loses only the leading quote, if any.
   */
  @NotNull
  public static String unquoteStringLiteralValue(@NotNull String text) {
    if (text.isEmpty() || !isQuote(text.charAt(0))) return text;
    char quote = text.charAt(0);
    if (text.length() >= 2 && text.charAt(text.length() - 1) == quote) {
      return text.substring(1, text.length() - 1);
    }
    return text.substring(1);
  }

  @NotNull
  public static String unquoteWithoutUnescapingStringLiteralValue(@NotNull String text) {
    return unquoteStringLiteralValue(text);
  }

  @NotNull
  public static String unquoteAndUnescapeString(@NotNull String text) {
    return unescapeStringLiteralValue(unquoteStringLiteralValue(text));
  }

  /**
   * Replaces the escape sequences of a JavaScript string literal's content by the characters they stand for.
   * A line continuation (backslash and line break) is dropped; an unknown escape gives the character itself.
   */
  @NotNull
  public static String unescapeStringLiteralValue(@NotNull String text) {
    if (text.indexOf('\\') < 0) return text;
    StringBuilder result = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 >= text.length()) {
        result.append(c);
        i++;
        continue;
      }
      char next = text.charAt(i + 1);
      i += 2;
      switch (next) {
        case 'n' -> result.append('\n');
        case 't' -> result.append('\t');
        case 'r' -> result.append('\r');
        case 'b' -> result.append('\b');
        case 'f' -> result.append('\f');
        case 'v' -> result.append('\u000B');
        case '0' -> {
          if (i < text.length() && Character.isDigit(text.charAt(i))) {
            int end = i;
            while (end < text.length() && end < i + 2 && text.charAt(end) >= '0' && text.charAt(end) <= '7') end++;
            result.append((char)Integer.parseInt(text.substring(i - 1, end), 8));
            i = end;
          }
          else {
            result.append('\0');
          }
        }
        case '\r' -> {
          if (i < text.length() && text.charAt(i) == '\n') i++;
        }
        case '\n', '\u2028', '\u2029' -> {
        }
        case 'x' -> {
          if (i + 2 <= text.length() && isHex(text, i, i + 2)) {
            result.append((char)Integer.parseInt(text.substring(i, i + 2), 16));
            i += 2;
          }
          else {
            result.append(next);
          }
        }
        case 'u' -> {
          int[] parsed = parseUnicodeEscape(text, i);
          if (parsed != null) {
            result.appendCodePoint(parsed[0]);
            i = parsed[1];
          }
          else {
            result.append(next);
          }
        }
        default -> result.append(next);
      }
    }
    return result.toString();
  }

  /**
   * Replaces only the unicode escapes (\\uXXXX and \\u{X...}) by their characters.
   */
  @NotNull
  public static String replaceUnicodeEscapeSequences(@NotNull String text) {
    if (!text.contains("\\u")) return text;
    StringBuilder result = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'u') {
        int[] parsed = parseUnicodeEscape(text, i + 2);
        if (parsed != null) {
          result.appendCodePoint(parsed[0]);
          i = parsed[1];
          continue;
        }
      }
      result.append(c);
      i++;
    }
    return result.toString();
  }

  /**
   * @param start the offset just after "\\u"
   * @return the code point and the offset after the escape, or null when no valid escape starts there
   */
  private static int[] parseUnicodeEscape(@NotNull String text, int start) {
    if (start < text.length() && text.charAt(start) == '{') {
      int close = text.indexOf('}', start);
      if (close <= start + 1 || !isHex(text, start + 1, close)) return null;
      long value = Long.parseLong(text.substring(start + 1, close), 16);
      if (value > Character.MAX_CODE_POINT) return null;
      return new int[]{(int)value, close + 1};
    }
    if (start + 4 <= text.length() && isHex(text, start, start + 4)) {
      return new int[]{Integer.parseInt(text.substring(start, start + 4), 16), start + 4};
    }
    return null;
  }

  private static boolean isHex(@NotNull String text, int start, int end) {
    if (end - start > 8) return false;
    for (int i = start; i < end; i++) {
      if (Character.digit(text.charAt(i), 16) < 0) return false;
    }
    return true;
  }

  /**
   * "class_desc" and "class-desc" give "classDesc"; a name without separators is returned as it is.
   */
  @NotNull
  public static String toCamelCase(@NotNull String name) {
    StringBuilder result = new StringBuilder(name.length());
    boolean upperNext = false;
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '_' || c == '-') {
        upperNext = result.length() > 0;
        continue;
      }
      result.append(upperNext ? Character.toUpperCase(c) : c);
      upperNext = false;
    }
    return result.toString();
  }

  /**
   * "someFlagName" gives "some-flag-name".
   */
  @NotNull
  public static String toKebabCase(@NotNull String name) {
    StringBuilder result = new StringBuilder(name.length() + 4);
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (Character.isUpperCase(c)) {
        if (i > 0 && name.charAt(i - 1) != '-') result.append('-');
        result.append(Character.toLowerCase(c));
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }
}
