package com.intellij.lang.javascript.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A reference from the text of a string literal to the element it names; a literal key reference
 * is a quoted property key naming a member.
 */
public abstract class JSLiteralTextReference extends JSTextReference {
  private final boolean myIsLiteralKeyReference;

  protected JSLiteralTextReference(@NotNull PsiElement element, @NotNull TextRange rangeInElement, boolean isLiteralKeyReference) {
    super(element, rangeInElement);
    myIsLiteralKeyReference = isLiteralKeyReference;
  }

  public boolean isLiteralKeyReference() {
    return myIsLiteralKeyReference;
  }
}
