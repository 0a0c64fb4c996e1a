// Stand-in for the JSP plug-in's EL PSI interface ELConditionalExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ELConditionalExpression extends ELExpression {
  @NotNull
  List<ELExpression> getELExpressionList();

  @Nullable
  ELExpression getThen();

  @Nullable
  ELExpression getElse();
}
