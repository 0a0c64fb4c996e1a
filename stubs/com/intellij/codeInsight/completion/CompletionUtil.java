// Stand-in for the host platform's CompletionUtil: completion works on a copy of a file; the stand-in makes none, so an element is its own original.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class CompletionUtil {
  private CompletionUtil() {
  }

  public static <T extends PsiElement> T getOriginalElement(@NotNull T element) {
    return element;
  }

  public static <T extends PsiElement> @NotNull T getOriginalOrSelf(@NotNull T element) {
    return element;
  }
}
