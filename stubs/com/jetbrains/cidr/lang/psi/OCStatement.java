// Stand-in for the C/C++ plug-in's OCStatement: a C/C++ statement.
package com.jetbrains.cidr.lang.psi;

public interface OCStatement extends OCElement {
}
