package com.intellij.lang.javascript.frameworks;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.highlighting.JSHighlightDescriptor;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A framework's say in JavaScript analysis: the type expected at an element and how a resolved element is highlighted.
 * Registered per language (or for any language); each method answers null when the framework has no opinion.
 */
public interface JSFrameworkSpecificHandler {
  LanguageExtension<JSFrameworkSpecificHandler> EP_NAME = new LanguageExtension<>("JavaScript.frameworkSpecificHandler");

  default @Nullable JSType findExpectedType(@NotNull PsiElement element, @Nullable PsiElement parent,
                                            @NotNull JSExpectedTypeKind expectedTypeKind) {
    return null;
  }

  default @Nullable JSHighlightDescriptor buildHighlightForElement(@NotNull PsiElement resolve, @NotNull PsiElement place) {
    return null;
  }
}
