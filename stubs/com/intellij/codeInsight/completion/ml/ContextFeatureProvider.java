// Stand-in for the host platform's ContextFeatureProvider (extension com.intellij.completion.ml.contextFeatures): a language's features of a completion context.
package com.intellij.codeInsight.completion.ml;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public interface ContextFeatureProvider {
  @NotNull String getName();

  @NotNull Map<String, MLFeatureValue> calculateFeatures(@NotNull CompletionEnvironment environment);
}
