// Stand-in for the host platform's CompletionUtilCoreImpl: completion works on a copy of a file; the stand-in makes none, so an element is its own original.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletionUtilCoreImpl {
  private CompletionUtilCoreImpl() {
  }

  public static <T extends PsiElement> @Nullable T getOriginalElement(@NotNull T element) {
    return element;
  }
}
