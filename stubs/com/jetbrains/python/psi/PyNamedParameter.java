// Stand-in for the Python plug-in's PyNamedParameter: a parameter with a name.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;

public interface PyNamedParameter extends PyParameter, PsiNamedElement, PsiNameIdentifierOwner {
}
