// Stand-in for the JSP plug-in's EL PSI interface ELBinaryExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import com.intellij.psi.tree.IElementType;

public interface ELBinaryExpression extends ELExpression {
  ELExpression getLOperand();

  ELExpression getROperand();

  IElementType getOperationSign();
}
