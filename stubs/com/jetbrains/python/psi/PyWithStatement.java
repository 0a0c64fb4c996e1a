// Stand-in for the Python plug-in's PyWithStatement: a with statement with its block of statements.
package com.jetbrains.python.psi;

public interface PyWithStatement extends PyStatement, PyStatementListContainer {
}
