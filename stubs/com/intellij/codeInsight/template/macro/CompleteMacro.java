// Stand-in for the host platform's CompleteMacro: the "complete()" template macro, which offers completion and has no value of its own.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompleteMacro extends MacroBase {
  public CompleteMacro() {
    super("complete", "complete()");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    return null;
  }
}
