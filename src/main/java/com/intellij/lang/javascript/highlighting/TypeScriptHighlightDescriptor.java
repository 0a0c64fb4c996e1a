/*
 * Defines TypeScript-specific highlighting categories, each carrying a bundle message key for its
 * display name. A constant builds its text attributes key from "TS." plus its constant name,
 * falling back to a per-constant base key, and passes it through the given highlighter's mapping
 * when asked for its attributes.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.text.Strings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public enum TypeScriptHighlightDescriptor implements JSHighlightDescriptor {

  MODULE_NAME("typescript.module.name"),
  ENUM("typescript.enum.name"),
  ENUM_MEMBER("typescript.enum.member.name"),
  TYPE_PARAMETER("typescript.type.parameter");


  @NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle")
  private final String myMessageKey;

  TypeScriptHighlightDescriptor(@NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String messageKey) {
    myMessageKey = messageKey;
  }

  @NotNull
  public TextAttributesKey getOrCreateTextAttributesKey() {
    // Enum toString is not overridden, so ENUM yields "TS.ENUM".
    String externalName = "TS." + this;
    TextAttributesKey baseKey = getBaseKey();
    return baseKey != null
           ? TextAttributesKey.createTextAttributesKey(externalName, baseKey)
           : TextAttributesKey.createTextAttributesKey(externalName);
  }

  /**
   * Only TYPE_PARAMETER gets null, so its key is created without a fallback parent.
   */
  private @Nullable TextAttributesKey getBaseKey() {
    TextAttributesKey key;
    switch (this) {
      case TYPE_PARAMETER -> {
        key = null;
      }
      case ENUM -> {
        key = TypeScriptHighlighter.TS_CLASS;
      }
      case ENUM_MEMBER -> {
        key = TypeScriptHighlighter.TS_STATIC_MEMBER_VARIABLE;
      }
      case MODULE_NAME -> {
        key = DefaultLanguageHighlighterColors.IDENTIFIER;
      }
      // Reached only by a constant that has no case above.
      default -> throw new IncompatibleClassChangeError();
    }
    return key;
  }

  @Override
  public @NotNull String getDebugName() {
    // Localized message text, lowercased.
    return Strings.toLowerCase(JavaScriptBundle.message(myMessageKey));
  }

  @Override
  public @NotNull TextAttributesKey getAttributesKey(@NotNull JSHighlighter highlighter) {
    // The highlighter may substitute another key for the created one.
    return highlighter.getMappedKey(getOrCreateTextAttributesKey());
  }
}
