package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a literal expression node.
 */
public interface JSLiteralExpression extends JSExpression {
  /** The value of a string literal without its quotes; the text of any other literal. */
  @Nullable String getSignificantValue();

  /** Whether the literal is a string in single or double quotes ({@code "a"}, {@code 'a'}). */
  boolean isQuotedLiteral();

  /** Whether the literal is a string. */
  default boolean isStringLiteral() {
    return isQuotedLiteral();
  }

  /** Whether the literal is a number. */
  default boolean isNumericLiteral() {
    com.intellij.lang.ASTNode first = getNode().getFirstChildNode();
    return first != null && first.getElementType() == com.intellij.lang.javascript.JSTokenTypes.NUMERIC_LITERAL;
  }

  /** The value of a string literal without its quotes; null for other literals. */
  default @Nullable String getStringValue() {
    return isStringLiteral() ? getSignificantValue() : null;
  }
}
