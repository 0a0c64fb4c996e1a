// Stand-in for the C/C++ plug-in's OCStructLike: a struct, class, union or enum declaration.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import org.jetbrains.annotations.Nullable;

public interface OCStructLike extends OCElement {
  @Nullable OCSymbol getSymbol();

  @Nullable String getName();

  @Nullable PsiElement getOpeningBrace();

  @Nullable PsiElement getClosingBrace();
}
