// Stand-in for the host platform's ReferencesSearch: the references to an element in the scope; without the host's index it walks the scope's files.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.testFramework.LightVirtualFile;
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
      if (searchScope instanceof LocalSearchScope) {
        for (PsiElement root : ((LocalSearchScope)searchScope).getScope()) {
          if (!visit(root, element, consumer)) return false;
        }
        return true;
      }
      // a light file (in memory, or with no virtual file) is in no scope: it is searched when it holds the element
      PsiFile file = element.getContainingFile();
      VirtualFile own = file == null ? null : file.getVirtualFile();
      if (file != null && (own == null || own instanceof LightVirtualFile || searchScope.contains(file)) && !visit(file, element, consumer)) return false;
      String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
      VirtualFile baseDir = element.getProject().getBaseDir();
      if (name == null || baseDir == null || !(searchScope instanceof GlobalSearchScope)) return true;
      return visitFiles(baseDir, own, name, (GlobalSearchScope)searchScope, element, consumer);
    };
  }

  /** Without a word index, the other files of the scope under the project's folder whose text holds the name are walked. */
  private static boolean visitFiles(@NotNull VirtualFile current, @Nullable VirtualFile own, @NotNull String name, @NotNull GlobalSearchScope scope,
                                    @NotNull PsiElement target, @NotNull Processor<? super PsiReference> consumer) {
    if (current.isDirectory()) {
      for (VirtualFile child : current.getChildren()) {
        if (!visitFiles(child, own, name, scope, target, consumer)) return false;
      }
      return true;
    }
    if (current.equals(own) || !scope.contains(current)) return true;
    try {
      if (!VfsUtilCore.loadText(current).contains(name)) return true;
    }
    catch (java.io.IOException e) {
      return true;
    }
    PsiFile file = PsiManager.getInstance(target.getProject()).findFile(current);
    return file == null || visit(file, target, consumer);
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
