// Stand-in for the Python plug-in's PyReferenceExpression: a name or qualified name used in an expression.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiPolyVariantReference;
import org.jetbrains.annotations.NotNull;

public interface PyReferenceExpression extends PyExpression {
  @Override
  @NotNull PsiPolyVariantReference getReference();
}
