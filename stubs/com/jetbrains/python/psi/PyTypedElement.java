// Stand-in for the Python plug-in's PyTypedElement: an element whose type can be inferred.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface PyTypedElement extends PsiElement {
}
