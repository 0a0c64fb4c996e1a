// Stand-in for the JSP plug-in's EL PSI interface ELBinaryRelationalExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface ELBinaryRelationalExpression extends ELBinaryExpression {
  @NotNull
  List<ELExpression> getELExpressionList();
}
