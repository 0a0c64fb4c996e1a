// Stand-in for the JSP plug-in's EL PSI interface ELSliceExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ELSliceExpression extends ELExpression {
  @NotNull
  ELExpression getFrom();

  @Nullable
  ELExpression getIndex();
}
