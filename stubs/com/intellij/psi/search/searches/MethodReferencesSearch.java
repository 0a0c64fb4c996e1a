// Stand-in for the Java plug-in's MethodReferencesSearch: the references to a method, found like ReferencesSearch's.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import org.jetbrains.annotations.NotNull;

public final class MethodReferencesSearch {
  private MethodReferencesSearch() {
  }

  public static @NotNull Query<PsiReference> search(@NotNull PsiMethod method, @NotNull SearchScope scope, boolean strictSignatureSearch) {
    return ReferencesSearch.search(method, scope, false);
  }
}
