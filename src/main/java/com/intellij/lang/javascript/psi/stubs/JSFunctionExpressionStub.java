package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSFunctionExpression;

/**
 * Stub of a function expression.
 */
public interface JSFunctionExpressionStub extends JSStubElement<JSFunctionExpression> {
  /** Whether the stub keeps the returned expression of a shorthand arrow function ({@code x => x.y}). */
  boolean keepsShorthandArrowFunctionReturnedExpression();
}
