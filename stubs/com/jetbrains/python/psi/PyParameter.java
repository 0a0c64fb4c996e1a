// Stand-in for the Python plug-in's PyParameter: a parameter of a function.
package com.jetbrains.python.psi;

import org.jetbrains.annotations.Nullable;

public interface PyParameter extends PyElement {
  @Nullable String getName();
  @Nullable PyExpression getDefaultValue();
  @Nullable String getDefaultValueText();
}
