// Stand-in for the JSP plug-in's EL PSI interface ELParenthesizedExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import org.jetbrains.annotations.Nullable;

public interface ELParenthesizedExpression extends ELExpression {
  @Nullable
  ELExpression getELExpression();
}
