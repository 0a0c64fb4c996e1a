// Stand-in for the host platform's PsiSearchRequest: one word that a reference search is asked to look for, where, and the element whose references are wanted at it.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class PsiSearchRequest {
  public final @NotNull SearchScope searchScope;
  public final @NotNull String word;
  public final boolean caseSensitive;
  public final @NotNull PsiElement searchTarget;

  PsiSearchRequest(@NotNull SearchScope searchScope, @NotNull String word, boolean caseSensitive, @NotNull PsiElement searchTarget) {
    this.searchScope = searchScope;
    this.word = word;
    this.caseSensitive = caseSensitive;
    this.searchTarget = searchTarget;
  }
}
