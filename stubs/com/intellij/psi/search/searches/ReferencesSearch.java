// Stand-in for the host platform's ReferencesSearch: the references to an element; without the host's index it walks the element's own file.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import org.jetbrains.annotations.NotNull;

public final class ReferencesSearch {
  private ReferencesSearch() {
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
