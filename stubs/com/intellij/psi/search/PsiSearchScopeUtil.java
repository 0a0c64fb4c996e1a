// Stand-in for the host platform's PsiSearchScopeUtil: whether an element lies in a search scope.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiSearchScopeUtil {
  private PsiSearchScopeUtil() {
  }

  public static boolean isInScope(@Nullable SearchScope scope, @NotNull PsiElement element) {
    return scope != null && scope.contains(element);
  }
}
