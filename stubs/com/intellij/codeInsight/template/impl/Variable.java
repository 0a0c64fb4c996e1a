// Stand-in for the host platform's live-template Variable: a template variable with its expression, default value and stop flag.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Variable {
  private final String myName;
  private @Nullable Expression myExpression;
  private @Nullable Expression myDefaultValueExpression;
  private boolean myAlwaysStopAt;
  private @Nullable String myExpressionString;

  public Variable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression, boolean alwaysStopAt) {
    myName = name;
    myExpression = expression;
    myDefaultValueExpression = defaultValueExpression;
    myAlwaysStopAt = alwaysStopAt;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @Nullable Expression getExpression() {
    return myExpression;
  }

  public @Nullable String getExpressionString() {
    return myExpressionString;
  }

  /** Sets the expression from its text, read as the live-template expression language (see MacroParser). */
  public void setExpressionString(@Nullable String expressionString) {
    myExpressionString = expressionString;
    myExpression = MacroParser.parse(expressionString);
  }

  public @Nullable Expression getDefaultValueExpression() {
    return myDefaultValueExpression;
  }

  public boolean getAlwaysStopAt() {
    return myAlwaysStopAt;
  }

  public void setAlwaysStopAt(boolean alwaysStopAt) {
    myAlwaysStopAt = alwaysStopAt;
  }
}
