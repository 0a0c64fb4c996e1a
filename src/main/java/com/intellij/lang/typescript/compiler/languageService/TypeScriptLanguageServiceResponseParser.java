package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSymbolDisplayPart;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the display parts of service answers (quick info, completion details, signatures).
 */
public final class TypeScriptLanguageServiceResponseParser {
  private TypeScriptLanguageServiceResponseParser() {
  }

  /**
   * True when the index, as returned by the readers here, points at no part (-1 for "not found" or past the end).
   */
  public static boolean isInvalidPlace(TypeScriptSymbolDisplayPart @Nullable [] parts, int index) {
    return parts == null || index < 0 || index >= parts.length;
  }

  /**
   * Returns the index after the first punctuation part {@code symbol} outside parentheses, starting at {@code startIndex},
   * or -1 when there is none.
   */
  public static int waitSymbolWithoutBrace(TypeScriptSymbolDisplayPart @NotNull [] parts, int startIndex, char symbol) {
    int depth = 0;
    String symbolText = String.valueOf(symbol);
    for (int i = Math.max(startIndex, 0); i < parts.length; i++) {
      TypeScriptSymbolDisplayPart part = parts[i];
      if (!"punctuation".equals(part.kind)) continue;
      if (depth == 0 && symbolText.equals(part.text)) return i + 1;
      if ("(".equals(part.text)) {
        depth++;
      }
      else if (")".equals(part.text) && depth > 0) {
        depth--;
      }
    }
    return -1;
  }

  /**
   * The text of the parts from {@code startIndex} to the end, without surrounding spaces.
   */
  public static @NotNull String readRestText(TypeScriptSymbolDisplayPart @NotNull [] parts, int startIndex) {
    StringBuilder builder = new StringBuilder();
    for (int i = Math.max(startIndex, 0); i < parts.length; i++) {
      appendText(builder, parts[i]);
    }
    return builder.toString().trim();
  }

  public static void appendText(@NotNull StringBuilder builder, @NotNull TypeScriptSymbolDisplayPart part) {
    builder.append(part.text);
  }
}
