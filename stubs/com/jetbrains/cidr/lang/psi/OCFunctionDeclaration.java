// Stand-in for the C/C++ plug-in's OCFunctionDeclaration: a function declaration (definitions extend it).
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface OCFunctionDeclaration extends OCDeclaration {
  @Nullable OCSymbol getSymbol();

  @Nullable String getName();

  @NotNull OCType getReturnType();

  /** The declared parameters, or null where the declaration has no parameter list. */
  @Nullable List<OCDeclarator> getParameters();

  @Nullable PsiElement getReturnTypeElement();

  @Nullable PsiElement getParameterList();

  /** Whether the function is declared as a member of a struct or class. */
  boolean isPossibleStructMember();
}
