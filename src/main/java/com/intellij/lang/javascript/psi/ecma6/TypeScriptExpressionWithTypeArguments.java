package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An instantiation expression: an expression given type arguments without a call, {@code f<A>}.
 */
public interface TypeScriptExpressionWithTypeArguments extends JSExpression {
  /** The expression the type arguments are given to: {@code f} of {@code f<A>}. */
  @Nullable JSExpression getExpression();

  /** The type arguments in order. */
  JSTypeDeclaration @NotNull [] getTypeArguments();
}
