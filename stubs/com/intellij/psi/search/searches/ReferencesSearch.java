// Stand-in for the host platform's ReferencesSearch: the references to an element in the scope, and those the registered searchers find or ask words for; without the host's index it walks the scope's files.
package com.intellij.psi.search.searches;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.PsiSearchRequest;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public final class ReferencesSearch {
  public static final ExtensionPointName<QueryExecutor<PsiReference, SearchParameters>> EP_NAME = ExtensionPointName.create("com.intellij.referencesSearch");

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
      // as in the host, a reference found twice (by the element's name and by a word a searcher asks for) is given once
      Set<Pair<PsiElement, TextRange>> found = new HashSet<>();
      Processor<PsiReference> unique = reference -> !found.add(Pair.create(reference.getElement(), reference.getRangeInElement())) ||
                                                    consumer.process(reference);
      String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
      // the references are those at the occurrences of the element's name; a file's name is looked for up to its first dot after
      // its first character: a path may leave out its extension, which may hold dots (".d.ts"), and a dot file's name starts with one
      if (!search(element, name != null && element instanceof PsiFile ? name.replaceFirst("(?<=.)\\..*", "") : name, searchScope, unique)) return false;
      // then the registered searchers run, and the words they ask for are searched for references to the targets they name
      SearchParameters parameters = new SearchParameters(element, searchScope, ignoreAccessScope, null);
      for (QueryExecutor<PsiReference, SearchParameters> executor : EP_NAME.getExtensionList()) {
        if (!executor.execute(parameters, unique)) return false;
      }
      for (PsiSearchRequest request : parameters.getOptimizer().takeSearchRequests()) {
        if (!search(request.searchTarget, request.word, request.searchScope, unique)) return false;
      }
      return true;
    };
  }

  /** The references to the element at the occurrences of the word in the scope; where no word is given, every reference in a local scope. */
  private static boolean search(@NotNull PsiElement element, @Nullable String word, @NotNull SearchScope searchScope,
                                @NotNull Processor<? super PsiReference> consumer) {
    if (searchScope instanceof LocalSearchScope) {
      for (PsiElement root : ((LocalSearchScope)searchScope).getScope()) {
        if (!visit(root, element, word, consumer)) return false;
      }
      return true;
    }
    // a light file (in memory, or with no virtual file) is in no scope: it is searched when it holds the element
    PsiFile file = element.getContainingFile();
    VirtualFile own = file == null ? null : file.getVirtualFile();
    if (file != null && (own == null || own instanceof LightVirtualFile || searchScope.contains(file)) && !visit(file, element, word, consumer)) return false;
    VirtualFile baseDir = element.getProject().getBaseDir();
    if (word == null || baseDir == null || !(searchScope instanceof GlobalSearchScope)) return true;
    return visitFiles(baseDir, own, word, word, (GlobalSearchScope)searchScope, element, consumer);
  }

  /**
   * Without a word index, the other files of the scope under the project's folder whose text holds the name as a word (not inside
   * a longer identifier, as the host's word index splits it) are walked; a file's text is its document's where it has one (edits
   * not yet saved included).
   */
  private static boolean visitFiles(@NotNull VirtualFile current, @Nullable VirtualFile own, @NotNull String name, @Nullable String word,
                                    @NotNull GlobalSearchScope scope, @NotNull PsiElement target, @NotNull Processor<? super PsiReference> consumer) {
    if (current.isDirectory()) {
      for (VirtualFile child : current.getChildren()) {
        if (!visitFiles(child, own, name, word, scope, target, consumer)) return false;
      }
      return true;
    }
    if (current.equals(own) || !scope.contains(current)) return true;
    Document document = FileDocumentManager.getInstance().getCachedDocument(current);
    try {
      String text = document != null ? document.getText() : VfsUtilCore.loadText(current);
      if (!text.contains(name) || !java.util.regex.Pattern.compile("(?<!\\p{javaJavaIdentifierPart})" + java.util.regex.Pattern.quote(name) +
                                                                   "(?!\\p{javaJavaIdentifierPart})").matcher(text).find()) return true;
    }
    catch (java.io.IOException e) {
      return true;
    }
    PsiFile file = PsiManager.getInstance(target.getProject()).findFile(current);
    return file == null || visit(file, target, word, consumer);
  }

  /** The references to the target in the element: where a word is given, those whose range holds one of its occurrences. */
  private static boolean visit(@NotNull PsiElement current, @NotNull PsiElement target, @Nullable String word,
                               @NotNull Processor<? super PsiReference> consumer) {
    if (word != null) {
      return PsiSearchHelper.getInstance(target.getProject()).processElementsWithWord((element, offsetInElement) -> {
        for (PsiReference reference : element.getReferences()) {
          if (reference.getRangeInElement().contains(offsetInElement) && reference.isReferenceTo(target) && !consumer.process(reference)) return false;
        }
        return true;
      }, new LocalSearchScope(current), word, UsageSearchContext.IN_CODE, true);
    }
    for (PsiReference reference : current.getReferences()) {
      if (reference.isReferenceTo(target) && !consumer.process(reference)) return false;
    }
    for (PsiElement child = current.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!visit(child, target, null, consumer)) return false;
    }
    return true;
  }
}
