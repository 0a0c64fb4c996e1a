// Stand-in for the host platform's live-template Expression: computes the value of a template variable.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.Nullable;

public abstract class Expression {
  public abstract @Nullable Result calculateResult(ExpressionContext context);
}
