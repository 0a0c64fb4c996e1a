// Stand-in for the host platform's PsiElementBase: a PSI element base class with user data (the rest comes from PsiElement's defaults).
package com.intellij.psi.impl;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

public abstract class PsiElementBase extends UserDataHolderBase implements PsiElement {
  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
