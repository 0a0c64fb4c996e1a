package com.intellij.lang.javascript.linter.eslint;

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
 * Reads ESLint's JSON report ("--format json"): an array with one entry a file, whose "messages" hold the problems
 * (line, column, optional end, rule, severity 2 for errors and 1 for warnings, message) and whose "output", after
 * "--fix-dry-run", holds the fixed text where a fix changed it.
 */
public final class EslintResultParser {
  private static final int ERROR_SEVERITY = 2;

  /**
   * The problems of the report; null when the text is no JSON array (blank, or a message the process printed
   * instead of a report). Malformed JSON throws.
   */
  public @Nullable List<JSLinterError> parse(@Nullable String text) {
    if (text == null || !text.trim().startsWith("[")) return null;
    List<JSLinterError> errors = new ArrayList<>();
    for (JsonElement result : JsonParser.parseString(text).getAsJsonArray()) {
      JsonElement messages = result.getAsJsonObject().get("messages");
      if (messages == null || !messages.isJsonArray()) continue;
      for (JsonElement message : messages.getAsJsonArray()) {
        errors.add(parseMessage(message.getAsJsonObject()));
      }
    }
    return errors;
  }

  /**
   * The fixed text of the first file of a "--fix-dry-run" report; null when the report has none (nothing to fix).
   */
  public @Nullable String parseFixedText(@Nullable String text) {
    if (text == null || !text.trim().startsWith("[")) return null;
    for (JsonElement result : JsonParser.parseString(text).getAsJsonArray()) {
      return getString(result.getAsJsonObject(), "output");
    }
    return null;
  }

  private static @NotNull JSLinterError parseMessage(@NotNull JsonObject message) {
    HighlightSeverity severity = getInt(message, "severity") == ERROR_SEVERITY ? HighlightSeverity.ERROR : HighlightSeverity.WARNING;
    String text = getString(message, "message");
    String rule = getString(message, "ruleId");
    String description = text != null ? text : "";
    // the rule is named after the text, as the other linters show it; a parsing error has no rule
    if (rule != null) description += " (" + rule + ")";
    return new JSLinterError(getInt(message, "line"), getInt(message, "column"),
                             getInt(message, "endLine"), getInt(message, "endColumn"),
                             description, rule, severity);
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
