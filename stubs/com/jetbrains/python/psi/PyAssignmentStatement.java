// Stand-in for the Python plug-in's PyAssignmentStatement: an assignment statement.
package com.jetbrains.python.psi;

public interface PyAssignmentStatement extends PyStatement {
}
