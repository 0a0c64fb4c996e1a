// Stand-in for the C/C++ plug-in's OCTypeParameterDeclaration: a type parameter of a C++ template.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface OCTypeParameterDeclaration extends OCElement, PsiNameIdentifierOwner {
}
