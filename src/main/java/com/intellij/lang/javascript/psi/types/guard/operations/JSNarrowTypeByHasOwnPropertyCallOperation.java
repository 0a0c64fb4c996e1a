package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * `x.hasOwnProperty("name")` found true: x has the property, as after `"name" in x`.
 */
public final class JSNarrowTypeByHasOwnPropertyCallOperation extends JavaScriptNarrowTypeByInKeywordOperation {
  public JSNarrowTypeByHasOwnPropertyCallOperation(@NotNull JSTypeOperation prev, @NotNull String property, @NotNull PsiElement argument) {
    super(prev, argument, property, true);
  }
}
