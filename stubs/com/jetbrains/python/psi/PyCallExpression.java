// Stand-in for the Python plug-in's PyCallExpression: a call such as f(x).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.Nullable;

public interface PyCallExpression extends PyExpression {
  @Nullable PyExpression getCallee();
}
