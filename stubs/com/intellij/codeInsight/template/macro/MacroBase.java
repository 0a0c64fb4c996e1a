// Stand-in for the host platform's MacroBase: a live-template macro with a fixed name and description.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MacroBase extends Macro {
  private final String myName;
  private final String myDescription;

  public MacroBase(@NotNull String name, @NotNull String description) {
    myName = name;
    myDescription = description;
  }

  protected abstract @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick);

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull String getPresentableName() {
    return myDescription;
  }

  /**
   * The platform also routes calculateQuickResult here with quick true; this stub does not.
   */
  @Override
  public @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    return calculateResult(params, context, false);
  }
}
