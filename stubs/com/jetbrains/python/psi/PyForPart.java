// Stand-in for the Python plug-in's PyForPart: the for part of a for loop with its block of statements.
package com.jetbrains.python.psi;

public interface PyForPart extends PyStatementListContainer {
}
