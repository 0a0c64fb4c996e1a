package com.intellij.lang.javascript.documentation;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the short information shown for a JavaScript element (quick navigation, hover).
 */
public class JSQuickNavigateBuilder {
  /**
   * The element the information is built for: a leaf (a token) stands for its parent; otherwise the element's original
   * (source) element.
   */
  public static @NotNull PsiElement getOriginalElementOrParentIfLeaf(@NotNull PsiElement element) {
    if (element.getFirstChild() == null && element.getParent() != null) {
      return element.getParent();
    }
    return element.getOriginalElement();
  }
}
