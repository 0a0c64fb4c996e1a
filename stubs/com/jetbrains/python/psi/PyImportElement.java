// Stand-in for the Python plug-in's PyImportElement: one imported name of an import statement.
package com.jetbrains.python.psi;

public interface PyImportElement extends PyElement {
}
