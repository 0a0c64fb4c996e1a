// Stand-in for the Python plug-in's PyClass: a class definition with its attributes, methods and nested classes.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface PyClass extends PsiNamedElement {
  @NotNull List<PyTargetExpression> getClassAttributes();

  @NotNull List<PyTargetExpression> getInstanceAttributes();

  PyFunction @NotNull [] getMethods();

  PyClass @NotNull [] getNestedClasses();
}
