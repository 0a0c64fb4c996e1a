// Stand-in for the JSP plug-in's EL PSI interface ELVariable: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

public interface ELVariable extends ELExpression, PsiNamedElement {
  @Override
  @NotNull
  String getName();
}
