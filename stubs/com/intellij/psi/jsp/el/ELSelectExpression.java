// Stand-in for the JSP plug-in's EL PSI interface ELSelectExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ELSelectExpression extends ELExpression {
  @NotNull
  ELExpression getFrom();

  @Nullable
  ELVariable getField();
}
