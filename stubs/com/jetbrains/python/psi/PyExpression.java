// Stand-in for the Python plug-in's PyExpression: a Python expression.
package com.jetbrains.python.psi;

public interface PyExpression extends PyElement, PyTypedElement {
}
