// Stand-in for the host platform's MacroCallNode: a template expression whose value a macro computes.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import org.jetbrains.annotations.NotNull;

/**
 * Hands its parameters, in the order added, to the macro along with the context, and returns the
 * macro's result.
 */
public class MacroCallNode extends Expression {
  private final Macro myMacro;
  private final java.util.List<Expression> myParameters = new java.util.ArrayList<>();

  public MacroCallNode(@NotNull Macro macro) {
    myMacro = macro;
  }

  public void addParameter(@NotNull Expression parameter) {
    myParameters.add(parameter);
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    return myMacro.calculateResult(myParameters.toArray(new Expression[0]), context);
  }
}
