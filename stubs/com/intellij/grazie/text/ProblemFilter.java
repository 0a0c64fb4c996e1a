// Stand-in for the grammar checker plug-in's ProblemFilter: a language's extension that drops problems not worth showing.
package com.intellij.grazie.text;

import org.jetbrains.annotations.NotNull;

public abstract class ProblemFilter {
  public abstract boolean shouldIgnore(@NotNull TextProblem problem);
}
