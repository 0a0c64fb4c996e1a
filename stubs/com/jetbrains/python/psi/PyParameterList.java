// Stand-in for the Python plug-in's PyParameterList: the parameters of a function.
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;

public interface PyParameterList extends PyElement {
  PyParameter @NotNull [] getParameters();
}
