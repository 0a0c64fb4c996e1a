// Stand-in for the Python plug-in's ScopeUtil: finds the function, class or file that owns an element's scope.
package com.jetbrains.python.codeInsight.dataflow.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import org.jetbrains.annotations.Nullable;

public final class ScopeUtil {
  private ScopeUtil() {
  }

  public static @Nullable PsiElement getScopeOwner(@Nullable PsiElement element) {
    if (element == null || element instanceof PsiFile) return null;
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof PyFunction || parent instanceof PyClass || parent instanceof PsiFile) return parent;
    }
    return null;
  }
}
