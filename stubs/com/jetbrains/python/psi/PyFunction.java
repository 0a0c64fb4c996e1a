// Stand-in for the Python plug-in's PyFunction: a function or method definition.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;

public interface PyFunction extends PsiNamedElement {
}
