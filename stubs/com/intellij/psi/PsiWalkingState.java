// Stand-in for the host platform's PsiWalkingState: walks a visitor through an element's subtree, depth first, until stopped.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiWalkingState {
  private final PsiElementVisitor myVisitor;
  private boolean myStopped;

  protected PsiWalkingState(@NotNull PsiElementVisitor delegate) {
    myVisitor = delegate;
  }

  /** Hands the element's children to the visitor in order, unless the walk was stopped. */
  public void elementStarted(@NotNull PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null && !myStopped; child = child.getNextSibling()) {
      child.accept(myVisitor);
    }
  }

  public void stopWalking() {
    myStopped = true;
  }
}
