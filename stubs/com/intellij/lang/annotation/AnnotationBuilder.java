// Stand-in for the host platform's AnnotationBuilder: one annotation being built, created by create().
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);

  default @NotNull AnnotationBuilder range(@NotNull PsiElement element) {
    return range(element.getTextRange());
  }

  /** The style the annotated range is drawn with; a builder that draws nothing (a problem list) keeps none. */
  default @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey attributes) {
    return this;
  }

  @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix);

  void create();
}
