package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The base of inlining a TypeScript type declaration; the inline handler names its refactoring after it. No kind of it is made here:
 * the handler inlines functions and variables.
 */
abstract class TypescriptTypeInliner extends JSInlineHandler.Inliner {
  protected TypescriptTypeInliner(@NotNull PsiElement declaration) {
    super(declaration);
  }
}
