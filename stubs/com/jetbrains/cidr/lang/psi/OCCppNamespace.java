// Stand-in for the C/C++ plug-in's OCCppNamespace: a C++ namespace with its braces.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

public interface OCCppNamespace extends OCElement, PsiNamedElement {
  @Nullable PsiElement getOpeningBrace();

  @Nullable PsiElement getClosingBrace();
}
