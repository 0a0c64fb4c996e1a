// Stand-in for the Python plug-in's PyNamedParameter: a parameter with a name.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

public interface PyNamedParameter extends PyParameter, PsiNamedElement, PsiNameIdentifierOwner, PyTypedElement {
  @Nullable PyAnnotation getAnnotation();
}
