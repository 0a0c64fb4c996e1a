package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the scope JavaScript references of an element resolve in; null leaves the element to other providers.
 */
public interface JSElementResolveScopeProvider {
  @Nullable GlobalSearchScope getElementResolveScope(@NotNull PsiElement element);
}
