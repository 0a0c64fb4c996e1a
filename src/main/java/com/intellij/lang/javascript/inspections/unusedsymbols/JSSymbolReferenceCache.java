package com.intellij.lang.javascript.inspections.unusedsymbols;

import com.intellij.lang.javascript.psi.JSPsiReferenceElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The references to a JavaScript symbol, for the unused-symbol checks and the usages lens: the JavaScript references of the
 * symbol's file that resolve to it, and the references the host's search finds.
 */
public final class JSSymbolReferenceCache {
  private JSSymbolReferenceCache() {
  }

  public static @NotNull ReferenceSearcher getReferenceSearcher(@NotNull PsiElement element) {
    return new ReferenceSearcher(element);
  }

  public static final class ReferenceSearcher {
    private final PsiElement myElement;

    private ReferenceSearcher(@NotNull PsiElement element) {
      myElement = element;
    }

    /**
     * The elements that refer to the symbol, at most limit of them; the host's search looks in the scope given, or in the
     * symbol's use scope where none is.
     */
    public @NotNull List<PsiElement> findReferences(int limit, @Nullable SearchScope scope) {
      Set<PsiElement> result = new LinkedHashSet<>();
      PsiFile file = myElement.getContainingFile();
      if (file != null) {
        for (JSPsiReferenceElement reference : PsiTreeUtil.findChildrenOfType(file, JSPsiReferenceElement.class)) {
          if (result.size() >= limit) break;
          if (reference != myElement && resolvesToElement(reference)) result.add(reference);
        }
      }
      ReferencesSearch.search(myElement, scope != null ? scope : myElement.getUseScope()).forEach((PsiReference reference) -> {
        if (result.size() < limit) result.add(reference.getElement());
        return result.size() < limit;
      });
      return new ArrayList<>(result);
    }

    private boolean resolvesToElement(@NotNull JSPsiReferenceElement reference) {
      for (ResolveResult result : reference.multiResolve(false)) {
        PsiElement resolved = result.getElement();
        if (resolved != null && (resolved == myElement || resolved.isEquivalentTo(myElement))) return true;
      }
      return false;
    }
  }
}
