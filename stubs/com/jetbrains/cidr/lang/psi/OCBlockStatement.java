// Stand-in for the C/C++ plug-in's OCBlockStatement: a braced block of statements.
package com.jetbrains.cidr.lang.psi;

public interface OCBlockStatement extends OCStatement {
}
