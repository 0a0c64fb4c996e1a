// Stand-in for the host platform's SearchScope: where to look for the uses of an element.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class SearchScope {
  public abstract boolean contains(@NotNull PsiElement element);
}
