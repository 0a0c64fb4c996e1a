// Stand-in for the Python plug-in's PyStatementList: the statements of a block.
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;

public interface PyStatementList extends PyElement {
  PyStatement @NotNull [] getStatements();
}
