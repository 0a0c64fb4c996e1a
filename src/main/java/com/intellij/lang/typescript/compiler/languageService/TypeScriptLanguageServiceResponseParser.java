package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitFunctionImpl;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSymbolDisplayPart;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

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

  /**
   * The signatures of a signature-help answer as functions: the name before the parameter list, each parameter with
   * the type after its {@code :}, and the return type after the {@code :} that follows the parameter list.
   */
  public static @NotNull List<JSFunctionItem> parseFunctions(@Nullable TypeScriptSignatureHelpResponse response, @NotNull PsiFile file) {
    List<JSFunctionItem> result = new ArrayList<>();
    if (response == null || response.items == null) return result;
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(file, true);
    for (TypeScriptSignatureHelpResponse.SignatureHelpItem item : response.items) {
      String prefix = item.prefixDisplayParts != null ? readRestText(item.prefixDisplayParts, 0) : "";
      int end = prefix.indexOf('(');
      int typeParametersStart = prefix.indexOf('<');
      if (typeParametersStart >= 0 && (end < 0 || typeParametersStart < end)) end = typeParametersStart;
      String name = (end >= 0 ? prefix.substring(0, end) : prefix).trim();
      name = name.substring(name.lastIndexOf('.') + 1);

      List<JSParameterItem> parameters = new ArrayList<>();
      if (item.parameters != null) {
        for (TypeScriptSignatureHelpResponse.SignatureHelpParameter parameter : item.parameters) {
          TypeScriptSymbolDisplayPart[] parts = parameter.displayParts;
          boolean rest = parts != null && parts.length > 0 && "...".equals(parts[0].text);
          parameters.add(new JSParameterTypeDecoratorImpl(parameter.name, parseType(file, parts, source), parameter.isOptional, rest, true));
        }
      }
      JSType returnType = parseType(file, item.suffixDisplayParts, source);
      result.add(new JSImplicitFunctionImpl(name, parameters.toArray(JSParameterItem.EMPTY_ARRAY), returnType, file));
    }
    return result;
  }

  private static @Nullable JSType parseType(@NotNull PsiFile file, TypeScriptSymbolDisplayPart @Nullable [] parts, @NotNull JSTypeSource source) {
    if (parts == null) return null;
    int index = waitSymbolWithoutBrace(parts, 0, ':');
    if (isInvalidPlace(parts, index)) return null;
    String text = readRestText(parts, index);
    return text.isEmpty() ? null : JSTypeParser.createType(file.getProject(), text, source);
  }
}
