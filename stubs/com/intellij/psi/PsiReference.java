// Stand-in for the host platform's PsiReference: a reference from a range of an element to what it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull PsiElement getElement();

  @NotNull TextRange getRangeInElement();

  @Nullable PsiElement resolve();

  @NotNull String getCanonicalText();

  PsiElement handleElementRename(@NotNull String newElementName);

  PsiElement bindToElement(@NotNull PsiElement element);

  boolean isReferenceTo(@NotNull PsiElement element);

  default Object @NotNull [] getVariants() {
    return new Object[0];
  }

  boolean isSoft();

  default @NotNull TextRange getAbsoluteRange() {
    return getRangeInElement().shiftRight(getElement().getTextRange().getStartOffset());
  }
}
