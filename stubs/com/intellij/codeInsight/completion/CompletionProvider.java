// Stand-in for the host platform's CompletionProvider: adds completion items for the places a contributor registered it for.
package com.intellij.codeInsight.completion;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

public abstract class CompletionProvider<V extends CompletionParameters> {
  protected abstract void addCompletions(@NotNull V parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result);

  public final void addCompletionVariants(@NotNull V parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    addCompletions(parameters, context, result);
  }
}
