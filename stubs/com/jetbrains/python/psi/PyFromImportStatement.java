// Stand-in for the Python plug-in's PyFromImportStatement: a "from x import y" statement.
package com.jetbrains.python.psi;

public interface PyFromImportStatement extends PyImportStatementBase {
}
