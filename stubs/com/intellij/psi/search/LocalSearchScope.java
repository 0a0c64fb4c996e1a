// Stand-in for the host platform's LocalSearchScope: a search scope made of given elements and what lies inside them.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public class LocalSearchScope extends SearchScope {
  private final PsiElement[] myScope;

  public LocalSearchScope(@NotNull PsiElement... scope) {
    myScope = scope;
  }

  public PsiElement @NotNull [] getScope() {
    return myScope;
  }

  @Override
  public boolean contains(@NotNull PsiElement element) {
    for (PsiElement root : myScope) {
      for (PsiElement e = element; e != null; e = e.getParent()) {
        if (e == root) return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return "LocalSearchScope" + Arrays.toString(myScope);
  }
}
