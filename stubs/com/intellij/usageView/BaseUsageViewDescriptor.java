// Stand-in for the host platform's BaseUsageViewDescriptor: a usage view descriptor over a fixed set of elements.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class BaseUsageViewDescriptor implements UsageViewDescriptor {
  private final PsiElement @NotNull [] myElements;

  public BaseUsageViewDescriptor(PsiElement @NotNull [] elements) {
    myElements = elements;
  }

  @Override
  public PsiElement @NotNull [] getElements() {
    return myElements;
  }
}
