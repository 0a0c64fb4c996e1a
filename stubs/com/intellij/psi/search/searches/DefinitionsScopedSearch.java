// Stand-in for the host platform's DefinitionsScopedSearch: the definitions (implementations) of an element, found by the registered definitionsScopedSearch executors.
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;
import org.jetbrains.annotations.NotNull;

public final class DefinitionsScopedSearch {
  public static final ExtensionPointName<QueryExecutor<PsiElement, SearchParameters>> EP =
    ExtensionPointName.create("com.intellij.definitionsScopedSearch");

  private DefinitionsScopedSearch() {
  }

  /** Each registered executor in turn, until one stops the search. */
  public static @NotNull Query<PsiElement> search(@NotNull PsiElement definitionsOf, boolean checkDeep) {
    SearchParameters parameters = new SearchParameters(definitionsOf, checkDeep);
    return consumer -> {
      for (QueryExecutor<PsiElement, SearchParameters> executor : EP.getExtensionList()) {
        if (!executor.execute(parameters, consumer)) return false;
      }
      return true;
    };
  }

  public static final class SearchParameters {
    private final PsiElement myElement;
    private final boolean myCheckDeep;

    public SearchParameters(@NotNull PsiElement element, boolean checkDeep) {
      myElement = element;
      myCheckDeep = checkDeep;
    }

    public @NotNull PsiElement getElement() {
      return myElement;
    }

    /** Whether definitions of definitions are looked for too (the deeper, slower search). */
    public boolean isCheckDeep() {
      return myCheckDeep;
    }
  }
}
