// Stand-in for the host platform's TextExpression: a template variable with a fixed text.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import org.jetbrains.annotations.NotNull;

public class TextExpression extends Expression {
  private final String myText;

  public TextExpression(@NotNull String text) {
    myText = text;
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    return new TextResult(myText);
  }
}
