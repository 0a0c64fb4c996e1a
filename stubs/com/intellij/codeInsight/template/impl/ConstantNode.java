// Stand-in for the host platform's ConstantNode: a template expression with a fixed value.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import org.jetbrains.annotations.NotNull;

public class ConstantNode extends Expression {
  private final Result myValue;

  public ConstantNode(@NotNull String value) {
    myValue = new TextResult(value);
  }

  public ConstantNode(@NotNull Result value) {
    myValue = value;
  }

  /** The lookup items a live session would offer; the value stays the constant. */
  public @NotNull ConstantNode withLookupItems(@NotNull java.util.Collection<? extends com.intellij.codeInsight.lookup.LookupElement> lookupItems) {
    return this;
  }

  public @NotNull ConstantNode withLookupStrings(@NotNull java.util.Collection<String> lookupStrings) {
    return this;
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    return myValue;
  }
}
