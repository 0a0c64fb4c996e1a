// Stand-in for the host platform's PsiSearchRequest: one word that a reference search is asked to look for, and where.
package com.intellij.psi.search;

import org.jetbrains.annotations.NotNull;

public final class PsiSearchRequest {
  public final @NotNull SearchScope searchScope;
  public final @NotNull String word;
  public final boolean caseSensitive;

  PsiSearchRequest(@NotNull SearchScope searchScope, @NotNull String word, boolean caseSensitive) {
    this.searchScope = searchScope;
    this.word = word;
    this.caseSensitive = caseSensitive;
  }
}
