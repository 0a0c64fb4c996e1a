// Stand-in for the host platform's CompletionEnvironment (completion ML ranking): the completion a context feature provider computes its features for.
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.completion.CompletionParameters;
import org.jetbrains.annotations.NotNull;

public interface CompletionEnvironment {
  @NotNull CompletionParameters getParameters();
}
