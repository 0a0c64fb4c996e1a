// Stand-in for the host platform's PsiErrorElementImpl: where the parser reported an error; node and PSI in one.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;

/**
 * Error node serving as its own PSI; it keeps the given description and sends visitors to
 * visitErrorElement.
 */
public class PsiErrorElementImpl extends CompositeElement implements PsiErrorElement {
  private final String myErrorDescription;

  public PsiErrorElementImpl(@NotNull String errorDescription) {
    super(TokenType.ERROR_ELEMENT);
    myErrorDescription = errorDescription;
  }

  @Override
  public @NotNull String getErrorDescription() {
    return myErrorDescription;
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  protected PsiElement createPsiNoLock() {
    return this;
  }

  @Override
  public @NotNull String getText() {
    return getChars().toString();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitErrorElement(this);
  }

  @Override
  public String toString() {
    return "PsiErrorElement:" + myErrorDescription;
  }
}
