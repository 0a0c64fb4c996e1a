package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element that may declare its type in the code (a variable, a parameter, a property signature).
 */
public interface JSTypeDeclarationOwner extends JSElement {
  /**
   * The declared name; null where the element has none.
   */
  @Nullable
  String getName();

  /**
   * The type element written in the code; null where no type is declared.
   */
  @Nullable
  PsiElement getTypeElement();

  /**
   * The declared type, or the inferred one where none is declared; null where neither is known.
   */
  @Nullable
  JSType getJSType();
}
