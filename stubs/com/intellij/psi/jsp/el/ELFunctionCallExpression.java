// Stand-in for the JSP plug-in's EL PSI interface ELFunctionCallExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ELFunctionCallExpression extends ELExpression {
  @NotNull
  ELVariable getNamespace();

  @Nullable
  ELVariable getMethod();

  String getFunctionName();

  ELParameterList getParameterList();
}
