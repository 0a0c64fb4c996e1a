// Stand-in for the C/C++ plug-in's OCFunctionDefinition: a function declaration with its body.
package com.jetbrains.cidr.lang.psi;

import org.jetbrains.annotations.Nullable;

public interface OCFunctionDefinition extends OCFunctionDeclaration {
  @Nullable OCBlockStatement getBody();
}
