// Stand-in for the JSP plug-in's EL PSI interface ELSemicolonExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface ELSemicolonExpression extends ELExpression {
  @NotNull
  List<ELExpression> getELExpressionList();
}
