// Stand-in for the Python plug-in's PyTargetExpression: a name being assigned (an attribute or variable).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

public interface PyTargetExpression extends PsiNamedElement, PsiNameIdentifierOwner, PyExpression {
  @Nullable PyClass getContainingClass();
  @Nullable PyExpression findAssignedValue();
  @Nullable PyAnnotation getAnnotation();
}
