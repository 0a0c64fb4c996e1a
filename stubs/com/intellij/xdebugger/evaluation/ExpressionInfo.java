// Stand-in for the host debugger framework's ExpressionInfo: the range of an expression in a document and the text to evaluate.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressionInfo {
  private final TextRange myTextRange;
  private final String myExpressionText;
  private final String myDisplayText;

  public ExpressionInfo(@NotNull TextRange textRange) {
    this(textRange, null, null);
  }

  public ExpressionInfo(@NotNull TextRange textRange, @Nullable String expressionText) {
    this(textRange, expressionText, expressionText);
  }

  public ExpressionInfo(@NotNull TextRange textRange, @Nullable String expressionText, @Nullable String displayText) {
    myTextRange = textRange;
    myExpressionText = expressionText;
    myDisplayText = displayText;
  }

  public @NotNull TextRange getTextRange() {
    return myTextRange;
  }


  public @Nullable String getDisplayText() {
    return myDisplayText;
  }
}
