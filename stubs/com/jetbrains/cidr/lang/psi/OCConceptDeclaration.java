// Stand-in for the C/C++ plug-in's OCConceptDeclaration: a C++20 concept declaration.
package com.jetbrains.cidr.lang.psi;

public interface OCConceptDeclaration extends OCElement {
}
