// Stand-in for the Python plug-in's PyStatement: a Python statement.
package com.jetbrains.python.psi;

public interface PyStatement extends PyElement {
}
