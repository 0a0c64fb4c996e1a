package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the element types of literals whose stubs keep the literal's significant value.
 */
public abstract class JSLiteralExpressionElementType extends JSStubElementType<JSLiteralExpressionStub, JSLiteralExpression> {
  protected JSLiteralExpressionElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
