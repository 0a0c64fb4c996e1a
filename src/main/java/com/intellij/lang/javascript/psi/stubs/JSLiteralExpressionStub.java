package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSLiteralExpression;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of a literal expression.
 */
public interface JSLiteralExpressionStub extends JSStubElement<JSLiteralExpression> {
  /** The literal's value as {@link JSLiteralExpression#getSignificantValue()} gives it, kept so the tree isn't loaded. */
  @Nullable String getSignificantValue();
}
