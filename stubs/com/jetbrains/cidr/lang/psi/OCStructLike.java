// Stand-in for the C/C++ plug-in's OCStructLike: a struct, class, union or enum declaration.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCStructLike extends OCElement, PsiNamedElement {
  @Nullable OCSymbol getSymbol();

  @Nullable String getName();

  @Nullable PsiElement getOpeningBrace();

  @Nullable PsiElement getClosingBrace();

  /** STRUCT for a struct or class, ENUM or UNION. */
  @NotNull OCSymbolKind getKind();
}
