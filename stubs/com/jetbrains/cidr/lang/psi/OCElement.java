// Stand-in for the C/C++ plug-in's OCElement: an element of the C/C++ tree.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;

public interface OCElement extends PsiElement {
}
