package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A JavaScript visitor that walks all descendants of the element it visits. A node whose visit method is overridden
 * without calling the fallback chain (down to visitElement) is not descended into; likewise a function for which
 * visitAsFunction returns true.
 */
public class JSRecursiveWalkingElementVisitor extends JSElementVisitor {
  private boolean myStopped;

  @Override
  public void visitElement(@NotNull PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null && !myStopped; child = child.getNextSibling()) {
      child.accept(this);
    }
  }

  public void stopWalking() {
    myStopped = true;
  }
}
