// Stand-in for the Python plug-in's PyElsePart: an else branch with its block of statements.
package com.jetbrains.python.psi;

public interface PyElsePart extends PyStatementListContainer {
}
