// Stand-in for the Python plug-in's PyUtil: helpers over the Python tree.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public final class PyUtil {
  private PyUtil() {
  }

  public static boolean isInitOrNewMethod(@Nullable PsiElement element) {
    if (!(element instanceof PyFunction function)) return false;
    String name = function.getName();
    return "__init__".equals(name) || "__new__".equals(name);
  }
}
