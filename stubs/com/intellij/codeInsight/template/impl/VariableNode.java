// Stand-in for the host platform's VariableNode: a template expression that refers to another template variable.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VariableNode extends Expression {
  private final String myName;
  private final @Nullable Expression myInitialValue;

  public VariableNode(@NotNull String name, @Nullable Expression initialValue) {
    myName = name;
    myInitialValue = initialValue;
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    Result value = context.getVariableValue(myName);
    return value != null || myInitialValue == null ? value : myInitialValue.calculateResult(context);
  }
}
