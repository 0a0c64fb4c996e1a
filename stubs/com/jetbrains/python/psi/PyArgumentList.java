// Stand-in for the Python plug-in's PyArgumentList: the parenthesized arguments of a call or a class's superclass list.
package com.jetbrains.python.psi;

public interface PyArgumentList extends PyElement {
}
