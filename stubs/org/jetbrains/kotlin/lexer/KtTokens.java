// Stand-in for the Kotlin plug-in's KtTokens: the Kotlin token types.
package org.jetbrains.kotlin.lexer;

public interface KtTokens {
  KtModifierKeywordToken OVERRIDE_KEYWORD = new KtModifierKeywordToken("override");
}
