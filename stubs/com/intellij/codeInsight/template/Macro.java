// Stand-in for the host platform's live-template Macro: a function usable in template variable expressions.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Macro {
  public abstract @NotNull String getName();

  public @NotNull String getPresentableName() {
    return getName();
  }

  public abstract @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context);

  public @NotNull String getDefaultValue() {
    return "";
  }

  public boolean isAcceptableInContext(TemplateContextType context) {
    return true;
  }
}
