// Stand-in for the host platform's PsiSearchHelper: word search over the text of elements; no word index is kept, so only local scopes are searched.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class PsiSearchHelper {
  private static final PsiSearchHelper INSTANCE = new PsiSearchHelper();

  public static PsiSearchHelper getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  /**
   * Finds each whole-word occurrence of {@code text} in the elements of a local scope and gives the processor the leaf at it, then
   * each parent up to the scope element, with the occurrence's offset in each. The search context is not told apart.
   */
  public boolean processElementsWithWord(@NotNull TextOccurenceProcessor processor, @NotNull SearchScope searchScope, @NotNull String text,
                                         short searchContext, boolean caseSensitive) {
    if (!(searchScope instanceof LocalSearchScope) || text.isEmpty()) return true;
    for (PsiElement root : ((LocalSearchScope)searchScope).getScope()) {
      String rootText = root.getText();
      if (rootText == null) continue;
      for (int i = 0; (i = indexOf(rootText, text, i, caseSensitive)) >= 0; i += text.length()) {
        if (isWordPart(rootText, i - 1) || isWordPart(rootText, i + text.length())) continue;
        PsiElement leaf = root.findElementAt(i);
        for (PsiElement e = leaf; e != null; e = e.getParent()) {
          int offsetInElement = i - (e.getTextRange().getStartOffset() - root.getTextRange().getStartOffset());
          if (!processor.execute(e, offsetInElement)) return false;
          if (e == root) break;
        }
      }
    }
    return true;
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
