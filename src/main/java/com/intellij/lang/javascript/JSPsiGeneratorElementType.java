package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.lang.javascript.types.PsiGenerator;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type whose tree node is itself the PSI expression, so the parser definition hands the
 * node back as its PSI element instead of wrapping it.
 */
public class JSPsiGeneratorElementType extends JSCompositeElementType implements PsiGenerator<PsiElement> {
  public JSPsiGeneratorElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public @NotNull ASTNode createCompositeNode() {
    return new JSExpressionImpl(this);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return node instanceof PsiElement ? (PsiElement)node : null;
  }
}
