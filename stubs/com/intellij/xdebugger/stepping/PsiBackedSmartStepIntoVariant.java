// Stand-in for the host debugger framework's PsiBackedSmartStepIntoVariant: a step-into variant backed by a syntax element.
package com.intellij.xdebugger.stepping;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

public abstract class PsiBackedSmartStepIntoVariant<T extends PsiElement> extends XSmartStepIntoVariant {
  private final T myElement;

  protected PsiBackedSmartStepIntoVariant(@NotNull T element) {
    myElement = element;
  }

  public @NotNull T getElement() {
    return myElement;
  }

  @Override
  public String getText() {
    return myElement instanceof PsiNamedElement named && named.getName() != null ? named.getName() : myElement.getText();
  }
}
