package com.intellij.lang.javascript.frameworks;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.highlighting.JSHighlightDescriptor;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSReferenceItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A framework's say in JavaScript analysis: the type expected at an element, the types it adds to a qualifier and how a
 * resolved element is highlighted. Registered per language (or for any language); each method answers null (or no types)
 * when the framework has no opinion.
 */
public interface JSFrameworkSpecificHandler {
  LanguageExtension<JSFrameworkSpecificHandler> EP_NAME = new LanguageExtension<>("JavaScript.frameworkSpecificHandler");

  default @Nullable JSType findExpectedType(@NotNull PsiElement element, @Nullable PsiElement parent,
                                            @NotNull JSExpectedTypeKind expectedTypeKind) {
    return null;
  }

  /** Types added to those the evaluator finds for the context, where the qualifier is the reference read from it. */
  default @NotNull List<JSType> getAdditionalTypes(@NotNull PsiElement context, @NotNull JSReferenceItem qualifier,
                                                   @NotNull JSEvaluateContext evaluateContext) {
    return List.of();
  }

  default @Nullable JSHighlightDescriptor buildHighlightForElement(@NotNull PsiElement resolve, @NotNull PsiElement place) {
    return null;
  }
}
