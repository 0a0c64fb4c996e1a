package com.intellij.lang.javascript.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;

/**
 * Checks JavaScript code while it is highlighted; a problem about a named element is shown on its name.
 */
public class JSAnnotatingVisitor {
  protected final @NotNull PsiElement myElement;
  protected final @NotNull AnnotationHolder myHolder;

  public JSAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    myElement = psiElement;
    myHolder = holder;
  }

  /**
   * Where a problem about the element is shown: its name identifier, or the element itself when it has none.
   */
  public static @NotNull PsiElement getPlaceForNamedElementProblem(@NotNull PsiNameIdentifierOwner element) {
    PsiElement nameIdentifier = element.getNameIdentifier();
    return nameIdentifier != null ? nameIdentifier : element;
  }
}
