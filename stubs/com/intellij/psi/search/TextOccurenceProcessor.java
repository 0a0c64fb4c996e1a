// Stand-in for the host platform's TextOccurenceProcessor: called for each element around an occurrence of a searched word.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface TextOccurenceProcessor {
  /** Returning false stops the search. */
  boolean execute(@NotNull PsiElement element, int offsetInElement);
}
