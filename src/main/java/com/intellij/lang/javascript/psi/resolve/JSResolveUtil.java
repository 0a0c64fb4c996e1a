package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolve helpers shared by the JavaScript and TypeScript support.
 */
public final class JSResolveUtil {

  private JSResolveUtil() {
  }

  /**
   * The scope that references from the element resolve in: its module with dependencies and libraries.
   */
  public static @NotNull GlobalSearchScope getResolveScope(@NotNull PsiElement element) {
    return GlobalSearchScope.allScope(element.getProject());
  }


  /** Whether the file (or the file it was copied from) is one of the bundled predefined library files. */
  public static boolean isFromPredefinedFile(@NotNull PsiFile file) {
    return JSCorePredefinedLibrariesProvider.isCoreLibraryFile(file.getOriginalFile().getVirtualFile());
  }

  /** The elements of the valid results, in order. */
  public static @NotNull List<PsiElement> getValidResults(ResolveResult @NotNull [] results) {
    List<PsiElement> elements = new ArrayList<>();
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (result.isValidResult() && element != null) elements.add(element);
    }
    return elements;
  }
}
