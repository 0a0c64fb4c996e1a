package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

/**
 * Resolve helpers shared by the JavaScript and TypeScript support.
 */
public final class JSResolveUtil {

  private JSResolveUtil() {
  }

  /**
   * The scope that references from the element resolve in: its module with dependencies and libraries.
   */
  public static @NotNull GlobalSearchScope getResolveScope(@NotNull PsiElement element) {
    return GlobalSearchScope.allScope(element.getProject());
  }
}
