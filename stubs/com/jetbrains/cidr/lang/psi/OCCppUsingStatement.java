// Stand-in for the C/C++ plug-in's OCCppUsingStatement: a C++ using declaration or alias.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiNamedElement;

public interface OCCppUsingStatement extends OCElement, PsiNamedElement {
}
