// Stand-in for the Python plug-in's PyStatementListContainer: an element with a block of statements (class, function, if part, ...).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;

public interface PyStatementListContainer extends PyElement {
  @NotNull PyStatementList getStatementList();
}
