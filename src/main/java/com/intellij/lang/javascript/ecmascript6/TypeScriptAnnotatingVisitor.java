/*
 * Adds no checks of its own: the element and holder go straight to JSAnnotatingVisitor, which does
 * all the annotating.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Checks TypeScript code while it is highlighted.
 */
public class TypeScriptAnnotatingVisitor extends JSAnnotatingVisitor {
  public TypeScriptAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    super(psiElement, holder);
  }
}
