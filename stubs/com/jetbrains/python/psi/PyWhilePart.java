// Stand-in for the Python plug-in's PyWhilePart: the while part of a while loop with its block of statements.
package com.jetbrains.python.psi;

public interface PyWhilePart extends PyStatementListContainer {
}
