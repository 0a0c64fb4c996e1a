package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Which completion candidates fit a place; this one takes every candidate at normal priority and as a whole result.
 */
public class JSCompletionPlaceFilter {
  /** What a place asks for: a type (inside a written type) or a value. */
  public enum ContextKind {
    Expression, TypeDeclaration
  }

  public boolean isAcceptable(@NotNull JSPsiElementBase element) {
    return true;
  }

  /** Whether the candidate is only a part of what the place asks for (a value that may stand for a type). */
  public boolean isPartialResult(@NotNull JSPsiElementBase element) {
    return false;
  }

  /** Whether the candidate is offered below the others. */
  public boolean isLoweredPriority(@NotNull JSPsiElementBase element) {
    return false;
  }

  public static @NotNull ContextKind getContextKind(@NotNull PsiElement place) {
    return PsiTreeUtil.getParentOfType(place, JSTypeDeclaration.class) != null ? ContextKind.TypeDeclaration : ContextKind.Expression;
  }

  /** The filter of the first provider that has one for the place, the registered providers before the default ones; else ANY. */
  public static @NotNull JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    for (JSCompletionPlaceFilterProvider provider : JSCompletionPlaceFilterProvider.EP_NAME.getExtensionList()) {
      JSCompletionPlaceFilter filter = provider.forPlace(place);
      if (filter != null) return filter;
    }
    for (JSCompletionPlaceFilterProvider provider : JSDefaultPlaceFilters.DEFAULT_PROVIDERS) {
      JSCompletionPlaceFilter filter = provider.forPlace(place);
      if (filter != null) return filter;
    }
    return JSDefaultPlaceFilters.ANY;
  }
}
