// Stand-in for the host platform's AnnotationBuilder: one annotation being built, created by create().
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);

  @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix);

  void create();
}
