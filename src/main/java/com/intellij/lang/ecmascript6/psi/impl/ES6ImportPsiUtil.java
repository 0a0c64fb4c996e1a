package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Import declarations of a module.
 */
public final class ES6ImportPsiUtil {
  private ES6ImportPsiUtil() {
  }

  /** The import declarations directly in the scope (a file or an embedded script), in source order. */
  public static @NotNull List<ES6ImportDeclaration> getImportDeclarations(@NotNull PsiElement scope) {
    return PsiTreeUtil.getChildrenOfTypeAsList(scope, ES6ImportDeclaration.class);
  }
}
