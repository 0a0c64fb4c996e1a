package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element type that builds the PSI element for its own AST nodes; the parser definition asks
 * it first and falls back to a generic wrapper when it returns null.
 */
public interface PsiGenerator<T extends PsiElement> {
  @Nullable T construct(@NotNull ASTNode node);
}
