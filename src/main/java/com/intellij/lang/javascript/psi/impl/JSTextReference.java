package com.intellij.lang.javascript.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import org.jetbrains.annotations.NotNull;

/**
 * A reference from a piece of text (a string literal, a comment) to the element the text names, not from code.
 */
public abstract class JSTextReference extends PsiReferenceBase<PsiElement> {
  protected JSTextReference(@NotNull PsiElement element, @NotNull TextRange rangeInElement) {
    super(element, rangeInElement);
  }
}
