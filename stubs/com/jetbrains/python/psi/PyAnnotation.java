// Stand-in for the Python plug-in's PyAnnotation: a type annotation (": int", "-> str").
package com.jetbrains.python.psi;

public interface PyAnnotation extends PyElement {
}
