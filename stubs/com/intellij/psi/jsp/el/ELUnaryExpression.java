// Stand-in for the JSP plug-in's EL PSI interface ELUnaryExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public interface ELUnaryExpression extends ELExpression {
  @Nullable
  ELExpression getELExpression();

  IElementType getOperationSign();
}
