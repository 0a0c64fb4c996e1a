// Stand-in for the CSS plug-in's CssUtil: the scope in which CSS names are completed and resolved (here the whole project).
package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public final class CssUtil {
  private CssUtil() {
  }

  public static @NotNull GlobalSearchScope getCompletionAndResolvingScopeForElement(@NotNull PsiElement element) {
    return GlobalSearchScope.allScope(element.getProject());
  }
}
