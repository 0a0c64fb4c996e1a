// Stand-in for the host platform's PsiSearchHelper: word search over the text of elements and of the fragments the registered injectors put into them; no word index is kept, so only local scopes are searched and a search cost is read from the files themselves.
package com.intellij.psi.search;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class PsiSearchHelper {
  private static final PsiSearchHelper INSTANCE = new PsiSearchHelper();
  private static final ExtensionPointName<MultiHostInjector> MULTI_HOST_INJECTORS = new ExtensionPointName<>("com.intellij.multiHostInjector");

  public enum SearchCostResult {
    ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES
  }

  public static PsiSearchHelper getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  /**
   * Finds each whole-word occurrence of {@code text} in the elements of a local scope, and in the fragments that the registered
   * injectors put into them, and gives the processor the leaf at it, then each parent up to the scope element (or the fragment's
   * file), with the occurrence's offset in each. The search context is not told apart.
   */
  public boolean processElementsWithWord(@NotNull TextOccurenceProcessor processor, @NotNull SearchScope searchScope, @NotNull String text,
                                         short searchContext, boolean caseSensitive) {
    if (!(searchScope instanceof LocalSearchScope) || text.isEmpty()) return true;
    List<PsiElement> roots = new ArrayList<>();
    for (PsiElement element : ((LocalSearchScope)searchScope).getScope()) {
      roots.add(element);
      roots.addAll(injectedFiles(element));
    }
    for (PsiElement root : roots) {
      String rootText = root.getText();
      if (rootText == null) continue;
      int rootStart = root.getTextRange().getStartOffset();
      for (int i = 0; (i = indexOf(rootText, text, i, caseSensitive)) >= 0; i += text.length()) {
        if (isWordPart(rootText, i - 1) || isWordPart(rootText, i + text.length())) continue;
        PsiElement leaf = root.findElementAt(i);
        // the offset in the leaf, then in each parent: the child's offset in it added on the way up
        int offsetInElement = leaf == null ? 0 : i - (leaf.getTextRange().getStartOffset() - rootStart);
        for (PsiElement e = leaf; e != null; offsetInElement += e.getStartOffsetInParent(), e = e.getParent()) {
          if (!processor.execute(e, offsetInElement)) return false;
          if (e == root) break;
        }
      }
    }
    return true;
  }

  /** The fragments that the registered injectors put into the element's tree, each parsed as a file of its language. */
  private static List<PsiFile> injectedFiles(@NotNull PsiElement element) {
    List<PsiFile> files = new ArrayList<>();
    PsiTreeUtil.processElements(element, context -> {
      for (MultiHostInjector injector : MULTI_HOST_INJECTORS.getExtensionList()) {
        if (!ContainerUtil.exists(injector.elementsToInjectIn(), type -> type.isInstance(context))) continue;
        injector.getLanguagesToInject(new MultiHostRegistrar() {
          private Language language;
          private final StringBuilder fragment = new StringBuilder();

          @Override
          public @NotNull MultiHostRegistrar startInjecting(@NotNull Language language) {
            this.language = language;
            fragment.setLength(0);
            return this;
          }

          @Override
          public @NotNull MultiHostRegistrar addPlace(@Nullable String prefix, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host,
                                                      @NotNull TextRange rangeInsideHost) {
            fragment.append(StringUtil.notNullize(prefix)).append(rangeInsideHost.substring(host.getText())).append(StringUtil.notNullize(suffix));
            return this;
          }

          @Override
          public void doneInjecting() {
            ContainerUtil.addIfNotNull(files, PsiFileFactory.getInstance(element.getProject()).createFileFromText(language, fragment));
          }
        }, context);
      }
      return true;
    });
    return files;
  }

  /**
   * Whether any file of the scope under the project's folder, other than the one to ignore, holds the word; without a word index
   * every such file is read (its document's text where it has one), and a found word reads as few occurrences.
   */
  public @NotNull SearchCostResult isCheapEnoughToSearch(@NotNull String name, @NotNull GlobalSearchScope scope,
                                                         @Nullable PsiFile fileToIgnoreOccurrencesIn, @Nullable ProgressIndicator progress) {
    Project project = scope.getProject();
    VirtualFile ignored = fileToIgnoreOccurrencesIn == null ? null : fileToIgnoreOccurrencesIn.getVirtualFile();
    if (project == null && fileToIgnoreOccurrencesIn != null) project = fileToIgnoreOccurrencesIn.getProject();
    VirtualFile baseDir = project == null ? null : project.getBaseDir();
    return baseDir != null && holdsWord(baseDir, name, scope, ignored) ? SearchCostResult.FEW_OCCURRENCES : SearchCostResult.ZERO_OCCURRENCES;
  }

  private static boolean holdsWord(VirtualFile file, String word, GlobalSearchScope scope, VirtualFile ignored) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        if (holdsWord(child, word, scope, ignored)) return true;
      }
      return false;
    }
    if (file.equals(ignored) || !scope.contains(file)) return false;
    com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getCachedDocument(file);
    try {
      String text = document != null ? document.getText() : VfsUtilCore.loadText(file);
      for (int i = 0; (i = text.indexOf(word, i)) >= 0; i += word.length()) {
        if (!isWordPart(text, i - 1) && !isWordPart(text, i + word.length())) return true;
      }
    }
    catch (java.io.IOException ignore) {
    }
    return false;
  }

  private static int indexOf(String in, String word, int from, boolean caseSensitive) {
    if (caseSensitive) return in.indexOf(word, from);
    for (int i = from; i + word.length() <= in.length(); i++) {
      if (in.regionMatches(true, i, word, 0, word.length())) return i;
    }
    return -1;
  }

  private static boolean isWordPart(String text, int index) {
    return index >= 0 && index < text.length() && Character.isJavaIdentifierPart(text.charAt(index));
  }
}
