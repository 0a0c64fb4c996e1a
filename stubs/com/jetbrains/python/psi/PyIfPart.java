// Stand-in for the Python plug-in's PyIfPart: an if or elif branch with its block of statements.
package com.jetbrains.python.psi;

public interface PyIfPart extends PyStatementListContainer {
}
