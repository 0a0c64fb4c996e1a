// Stand-in for the Python plug-in's PyUtil: helpers over the Python tree.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyUtil {
  private PyUtil() {
  }

  /**
   * Whether the element sits directly in its file, outside any class or function.
   */
  public static boolean isTopLevel(@NotNull PsiElement element) {
    return element.getParent() instanceof PsiFile;
  }

  public static boolean isInitOrNewMethod(@Nullable PsiElement element) {
    if (!(element instanceof PyFunction function)) return false;
    String name = function.getName();
    return "__init__".equals(name) || "__new__".equals(name);
  }
}
