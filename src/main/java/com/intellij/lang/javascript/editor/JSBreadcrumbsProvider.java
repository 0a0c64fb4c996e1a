package com.intellij.lang.javascript.editor;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

/**
 * Breadcrumb texts of JavaScript elements.
 */
public class JSBreadcrumbsProvider {
  /** The element's name; empty for an element without one. */
  public @NotNull String getElementInfo(@NotNull PsiElement element) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName()
                  : element instanceof JSElement ? ((JSElement)element).getName() : null;
    return StringUtil.notNullize(name);
  }
}
