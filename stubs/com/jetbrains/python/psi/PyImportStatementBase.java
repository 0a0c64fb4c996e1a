// Stand-in for the Python plug-in's PyImportStatementBase: an import or from-import statement.
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;

public interface PyImportStatementBase extends PyStatement {
  PyImportElement @NotNull [] getImportElements();
}
