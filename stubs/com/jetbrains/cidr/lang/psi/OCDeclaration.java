// Stand-in for the C/C++ plug-in's OCDeclaration: a declaration such as "int a, b;" with its declarators.
package com.jetbrains.cidr.lang.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface OCDeclaration extends OCElement {
  @NotNull List<OCDeclarator> getDeclarators();
}
