// Stand-in for the Python plug-in's PyType: the inferred type of a Python expression.
package com.jetbrains.python.psi.types;

import org.jetbrains.annotations.Nullable;

public interface PyType {
  @Nullable String getName();
}
