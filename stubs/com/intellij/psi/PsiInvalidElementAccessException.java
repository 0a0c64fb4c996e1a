// Stand-in for the host platform's PsiInvalidElementAccessException: an element was used after it stopped being valid.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public class PsiInvalidElementAccessException extends RuntimeException {
  public PsiInvalidElementAccessException(@Nullable PsiElement element) {
    this(element, null);
  }

  public PsiInvalidElementAccessException(@Nullable PsiElement element, @Nullable String message) {
    super(message == null ? String.valueOf(element) : element + ": " + message);
  }
}
