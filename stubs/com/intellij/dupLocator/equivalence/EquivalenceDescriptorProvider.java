// Stand-in for the host platform's EquivalenceDescriptorProvider: tells the duplicate finder which parts of a language's elements to compare.
package com.intellij.dupLocator.equivalence;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EquivalenceDescriptorProvider {
  public abstract boolean isMyContext(@NotNull PsiElement context);

  public abstract @Nullable EquivalenceDescriptor buildDescriptor(@NotNull PsiElement element);
}
