// Stand-in for the Go plug-in's GoCallExpr: a call such as f(x).
package com.goide.psi;

import org.jetbrains.annotations.NotNull;

public interface GoCallExpr extends GoExpression {
  @NotNull GoExpression getExpression();
}
