// Stand-in for the host platform's ExpandMacroToPathMap: replaces $NAME$ macros in a text with their paths.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExpandMacroToPathMap {
  private final Map<String, String> myMacroExpands = new LinkedHashMap<>();

  /**
   * The path is kept as given, while the platform first turns its backslashes into forward
   * slashes.
   */
  public void addMacroExpand(@NotNull String macroName, @NotNull String path) {
    myMacroExpands.put(macroName, path);
  }

  public @NotNull String substitute(@NotNull String text, boolean caseSensitive) {
    String result = text;
    for (Map.Entry<String, String> entry : myMacroExpands.entrySet()) {
      String macro = "$" + entry.getKey() + "$";
      result = caseSensitive
               ? result.replace(macro, entry.getValue())
               : result.replaceAll("(?i)" + java.util.regex.Pattern.quote(macro), java.util.regex.Matcher.quoteReplacement(entry.getValue()));
    }
    return result;
  }
}
