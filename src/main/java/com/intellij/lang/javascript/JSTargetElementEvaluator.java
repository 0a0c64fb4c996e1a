package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the element that navigation and documentation target from the element found at a place.
 */
public final class JSTargetElementEvaluator {
  private JSTargetElementEvaluator() {
  }

  /**
   * The declaration whose name the element is, or the element itself.
   */
  public static @Nullable PsiElement adjustTargetElement(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement parent = element.getParent();
    if (parent instanceof PsiNameIdentifierOwner && element.equals(((PsiNameIdentifierOwner)parent).getNameIdentifier())) {
      return parent;
    }
    return element;
  }

  /**
   * Every result the reference resolves to, in order (several for overloads and merged declarations).
   */
  public static ResolveResult @NotNull [] resolveReferenceExpressionWithAllResolveResults(@NotNull JSReferenceExpression expression) {
    return expression.multiResolve(false);
  }
}
