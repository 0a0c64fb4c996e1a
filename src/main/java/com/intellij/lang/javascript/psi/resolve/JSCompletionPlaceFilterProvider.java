package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the filter of the completion candidates at a place; null where it has none for the place, so another provider's
 * applies. Frameworks register theirs under JavaScript.completionPlaceFilterProvider; the default ones come after them.
 */
public interface JSCompletionPlaceFilterProvider {
  ExtensionPointName<JSCompletionPlaceFilterProvider> EP_NAME = new ExtensionPointName<>("JavaScript.completionPlaceFilterProvider");

  @Nullable JSCompletionPlaceFilter forPlace(@NotNull PsiElement place);
}
