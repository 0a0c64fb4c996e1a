/*
 * Only static key constants, each created from a string name with no fallback key. A colour scheme
 * stores each key's attributes under that name, so renaming a key would lose settings saved under
 * the old name.
 */
package com.intellij.psi.impl.source.jsp.el;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import org.jetbrains.annotations.NonNls;

/**
 * Text attribute keys of EL: the background of a whole EL region and one key for each kind of EL token.
 */
public final class ELHighlighter {
  @NonNls public static final TextAttributesKey EL_BACKGROUND = TextAttributesKey.createTextAttributesKey("EL_BACKGROUND");
  @NonNls public static final TextAttributesKey EL_KEYWORD = TextAttributesKey.createTextAttributesKey("EL_KEYWORD");
  @NonNls public static final TextAttributesKey EL_IDENT = TextAttributesKey.createTextAttributesKey("EL_IDENT");
  @NonNls public static final TextAttributesKey EL_STRING = TextAttributesKey.createTextAttributesKey("EL_STRING");
  @NonNls public static final TextAttributesKey EL_NUMBER = TextAttributesKey.createTextAttributesKey("EL_NUMBER");
  /**
   * Parentheses, dots, commas and brackets each have their own key, so they can be coloured apart.
   */
  @NonNls public static final TextAttributesKey EL_PARENTHS = TextAttributesKey.createTextAttributesKey("EL_PARENTHS");
  @NonNls public static final TextAttributesKey EL_DOT = TextAttributesKey.createTextAttributesKey("EL_DOT");
  @NonNls public static final TextAttributesKey EL_COMMA = TextAttributesKey.createTextAttributesKey("EL_COMMA");
  @NonNls public static final TextAttributesKey EL_BRACKETS = TextAttributesKey.createTextAttributesKey("EL_BRACKETS");
  @NonNls public static final TextAttributesKey EL_BOUNDS = TextAttributesKey.createTextAttributesKey("EL_BOUNDS");

  /**
   * Private and empty: the class only holds the static keys and is never instantiated.
   */
  private ELHighlighter() {
  }
}
