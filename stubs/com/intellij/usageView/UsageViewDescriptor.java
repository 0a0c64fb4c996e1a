// Stand-in for the host platform's UsageViewDescriptor: what a refactoring's usage view shows as the elements being processed.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

public interface UsageViewDescriptor {
  PsiElement @org.jetbrains.annotations.NotNull [] getElements();
}
