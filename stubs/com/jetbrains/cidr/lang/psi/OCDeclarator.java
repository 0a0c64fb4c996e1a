// Stand-in for the C/C++ plug-in's OCDeclarator: one declared name of a declaration or parameter list.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCDeclarator extends OCElement, PsiNameIdentifierOwner {
  @Override
  @NotNull String getName();

  @Nullable OCSymbol getSymbol();

  /** Whether the declarator declares a member of a struct or class. */
  boolean isPossibleStructMember();
}
