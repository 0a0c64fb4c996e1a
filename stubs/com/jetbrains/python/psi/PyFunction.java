// Stand-in for the Python plug-in's PyFunction: a function or method definition.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares only a few of the methods of the Python plug-in's PyFunction; none of the others exist
 * here.
 */
public interface PyFunction extends PsiNamedElement, PsiNameIdentifierOwner, PyStatementListContainer {

  @Nullable PyClass getContainingClass();

  @Nullable String getQualifiedName();

  @NotNull PyParameterList getParameterList();
  @Nullable PyAnnotation getAnnotation();

  @Nullable PyType getReturnStatementType(@NotNull TypeEvalContext context);
}
