// Stand-in for the C/C++ plug-in's OCDeclaration: a declaration such as "int a, b;" with its declarators.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.types.OCType;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface OCDeclaration extends OCElement {
  @NotNull List<OCDeclarator> getDeclarators();

  @NotNull OCType getType();

  /** The written type of the declaration, such as the struct declared in "struct A {} a;". */
  @Nullable PsiElement getTypeElement();
}
