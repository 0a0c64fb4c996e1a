// Stand-in for the host platform's ParametersListUtil: splits a command-line string into arguments (spaces separate, double quotes group) and joins them back.
package com.intellij.util.execution;

import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ParametersListUtil {
  public static final Function<String, List<String>> DEFAULT_LINE_PARSER = text -> parse(text, true);
  public static final Function<List<String>, String> DEFAULT_LINE_JOINER = ParametersListUtil::join;

  private ParametersListUtil() {
  }

  public static @NotNull List<String> parse(@NotNull String parameterString) {
    return parse(parameterString, false);
  }

  public static String @NotNull [] parseToArray(@NotNull String parameterString) {
    return parse(parameterString).toArray(new String[0]);
  }

  /**
   * Splits at unquoted whitespace; double quotes group and are dropped unless {@code keepQuotes}; a backslash before a
   * quote makes it literal.
   */
  public static @NotNull List<String> parse(@NotNull String parameterString, boolean keepQuotes) {
    List<String> params = new ArrayList<>();
    StringBuilder token = new StringBuilder();
    boolean inQuotes = false;
    boolean hasToken = false;
    for (int i = 0; i < parameterString.length(); i++) {
      char ch = parameterString.charAt(i);
      if (ch == '\\' && i + 1 < parameterString.length() && parameterString.charAt(i + 1) == '"') {
        token.append('"');
        hasToken = true;
        i++;
      }
      else if (ch == '"') {
        inQuotes = !inQuotes;
        hasToken = true;
        if (keepQuotes) token.append(ch);
      }
      else if (Character.isWhitespace(ch) && !inQuotes) {
        if (hasToken) {
          params.add(token.toString());
          token.setLength(0);
          hasToken = false;
        }
      }
      else {
        token.append(ch);
        hasToken = true;
      }
    }
    if (hasToken) params.add(token.toString());
    return params;
  }

  /**
   * Splits as {@link #parse(String, boolean)} (only double quotes group here), keeping empty quoted arguments where asked.
   */
  public static @NotNull List<String> parse(@NotNull String parameterString, boolean keepQuotes, boolean supportSingleQuotes,
                                            boolean keepEmptyParameters) {
    List<String> params = parse(parameterString, keepQuotes);
    if (!keepEmptyParameters) params.removeIf(String::isEmpty);
    return params;
  }

  /**
   * Joins the arguments with spaces, quoting those that hold whitespace.
   */
  public static @NotNull String join(@NotNull List<String> parameters) {
    StringBuilder result = new StringBuilder();
    for (String parameter : parameters) {
      if (result.length() > 0) result.append(' ');
      boolean quote = parameter.isEmpty() || parameter.chars().anyMatch(Character::isWhitespace) && !parameter.startsWith("\"");
      result.append(quote ? "\"" + parameter.replace("\"", "\\\"") + "\"" : parameter);
    }
    return result.toString();
  }
}
