// Stand-in for the host platform's FindUsagesHandler: finds the references to an element, here by the plain reference search.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class FindUsagesHandler {
  private final PsiElement psiElement;

  public FindUsagesHandler(@NotNull PsiElement psiElement) {
    this.psiElement = psiElement;
  }

  public final @NotNull PsiElement getPsiElement() {
    return psiElement;
  }

  /** The elements whose usages are searched first: the element itself. */
  public PsiElement @NotNull [] getPrimaryElements() {
    return new PsiElement[]{psiElement};
  }

  /** More elements whose usages are searched with the primary ones; none by default. */
  public PsiElement @NotNull [] getSecondaryElements() {
    return PsiElement.EMPTY_ARRAY;
  }

  public @NotNull Collection<PsiReference> findReferencesToHighlight(@NotNull PsiElement target, @NotNull SearchScope searchScope) {
    return ReferencesSearch.search(target, searchScope, false).findAll();
  }
}
