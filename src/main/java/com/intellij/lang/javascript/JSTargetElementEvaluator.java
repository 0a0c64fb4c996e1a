package com.intellij.lang.javascript;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;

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
}
