// Stand-in for the host platform's PsiLocation: a location given by a PSI element.
package com.intellij.execution;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final E myPsiElement;

  public PsiLocation(@NotNull E psiElement) {
    myPsiElement = psiElement;
  }

  public static <T extends PsiElement> @Nullable Location<T> fromPsiElement(@Nullable T element) {
    return element == null ? null : new PsiLocation<>(element);
  }

  @Override
  public @NotNull E getPsiElement() {
    return myPsiElement;
  }
}
