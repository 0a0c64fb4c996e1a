// Stand-in for the C/C++ plug-in's OCMethod: a function declared in a class.
package com.jetbrains.cidr.lang.psi;

import org.jetbrains.annotations.Nullable;

public interface OCMethod extends OCFunctionDeclaration {
  @Nullable OCStructLike getContainingClass();
}
