// Stand-in for the host platform's PsiWhiteSpaceImpl: a white-space token of the plain tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * White-space token, WHITE_SPACE unless given a type, that sends visitors to visitWhiteSpace.
 */
public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public PsiWhiteSpaceImpl(@NotNull CharSequence text) {
    super(TokenType.WHITE_SPACE, text);
  }

  public PsiWhiteSpaceImpl(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type, text);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitWhiteSpace(this);
  }

  @Override
  public String toString() {
    return "PsiWhiteSpace";
  }
}
