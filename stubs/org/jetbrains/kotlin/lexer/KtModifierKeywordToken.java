// Stand-in for the Kotlin plug-in's KtModifierKeywordToken: the token of a modifier keyword.
package org.jetbrains.kotlin.lexer;

import org.jetbrains.annotations.NotNull;

public final class KtModifierKeywordToken {
  private final String myValue;

  public KtModifierKeywordToken(@NotNull String value) {
    myValue = value;
  }

  public @NotNull String getValue() {
    return myValue;
  }
}
