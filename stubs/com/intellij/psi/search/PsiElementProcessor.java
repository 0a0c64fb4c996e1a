// Stand-in for the host platform's PsiElementProcessor: a callback over elements; returning false stops the walk.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface PsiElementProcessor<T extends PsiElement> {
  boolean execute(@NotNull T element);
}
