package com.intellij.lang.css.linter.stylelint;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.javascript.linter.JSLinterError;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads Stylelint's JSON report ("-f json"): an array with one entry a file, whose "warnings" hold the problems
 * (line, column, optional end, rule, severity, text). A syntax error comes as a warning of the rule "CssSyntaxError".
 */
public final class StylelintResultParser {
  private static final String ERROR_SEVERITY = "error";

  /**
   * The problems of the report; null when the text is no JSON array (blank, or a message the process printed
   * instead of a report). Malformed JSON throws.
   */
  public @Nullable List<JSLinterError> parse(@Nullable String text) {
    if (text == null || !text.trim().startsWith("[")) return null;
    List<JSLinterError> errors = new ArrayList<>();
    for (JsonElement result : JsonParser.parseString(text).getAsJsonArray()) {
      JsonElement warnings = result.getAsJsonObject().get("warnings");
      if (warnings == null || !warnings.isJsonArray()) continue;
      for (JsonElement warning : warnings.getAsJsonArray()) {
        errors.add(parseWarning(warning.getAsJsonObject()));
      }
    }
    return errors;
  }

  private static @NotNull JSLinterError parseWarning(@NotNull JsonObject warning) {
    HighlightSeverity severity = ERROR_SEVERITY.equals(getString(warning, "severity")) ? HighlightSeverity.ERROR
                                                                                       : HighlightSeverity.WARNING;
    String text = getString(warning, "text");
    return new JSLinterError(getInt(warning, "line"), getInt(warning, "column"),
                             getInt(warning, "endLine"), getInt(warning, "endColumn"),
                             text != null ? text : "", getString(warning, "rule"), severity);
  }

  private static @Nullable String getString(@NotNull JsonObject object, @NotNull String name) {
    JsonElement element = object.get(name);
    return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
  }

  /**
   * The number, or -1 where the report has none.
   */
  private static int getInt(@NotNull JsonObject object, @NotNull String name) {
    JsonElement element = object.get(name);
    return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber() ? element.getAsInt() : -1;
  }
}
