// Stand-in for the host platform's ReferencesSearch: the references to an element; without the host's index it walks the element's own file.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReferencesSearch {
  private ReferencesSearch() {
  }

  /** What a reference search looks for and where; contributors add word searches to its optimizer. */
  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final SearchScope myScope;
    private final SearchRequestCollector myOptimizer;

    public SearchParameters(@NotNull PsiElement elementToSearch, @NotNull SearchScope scope, boolean ignoreAccessScope,
                            @Nullable SearchRequestCollector optimizer) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myOptimizer = optimizer != null ? optimizer : new SearchRequestCollector();
    }

    public @NotNull PsiElement getElementToSearch() {
      return myElementToSearch;
    }

    public @NotNull SearchRequestCollector getOptimizer() {
      return myOptimizer;
    }

    /** The scope asked for; the stand-in keeps no use scopes to narrow it by. */
    public @NotNull SearchScope getEffectiveSearchScope() {
      return myScope;
    }

    public @NotNull Project getProject() {
      return myElementToSearch.getProject();
    }
  }

  public static @NotNull Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope searchScope) {
    return search(element, searchScope, false);
  }

  public static @NotNull Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope searchScope, boolean ignoreAccessScope) {
    return consumer -> {
      PsiFile file = element.getContainingFile();
      return file == null || visit(file, element, consumer);
    };
  }

  private static boolean visit(@NotNull PsiElement current, @NotNull PsiElement target, @NotNull Processor<? super PsiReference> consumer) {
    for (PsiReference reference : current.getReferences()) {
      if (reference.isReferenceTo(target) && !consumer.process(reference)) return false;
    }
    for (PsiElement child = current.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!visit(child, target, consumer)) return false;
    }
    return true;
  }
}
