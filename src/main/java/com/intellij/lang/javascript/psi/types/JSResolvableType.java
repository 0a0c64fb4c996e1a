package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A type named by reference whose declarations can be looked up.
 */
public interface JSResolvableType extends JSType {
  @NotNull
  JSResolvedTypeInfo resolveType();

  default @NotNull List<? extends PsiElement> getDeclarations() {
    return resolveType().getDeclarations();
  }
}
