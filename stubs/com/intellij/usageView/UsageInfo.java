// Stand-in for the host platform's UsageInfo: one usage found by a refactoring, a range within an element.
package com.intellij.usageView;

import com.intellij.openapi.util.ProperTextRange;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageInfo {
  private final @NotNull PsiElement myElement;
  private final @NotNull ProperTextRange myRangeInElement;
  private final boolean myNonCodeUsage;

  public UsageInfo(@NotNull PsiElement element, @NotNull TextRange rangeInElement, boolean isNonCodeUsage) {
    myElement = element;
    myRangeInElement = new ProperTextRange(rangeInElement);
    myNonCodeUsage = isNonCodeUsage;
  }

  /** A usage at the whole element. */
  public UsageInfo(@NotNull PsiElement element) {
    this(element, TextRange.from(0, element.getTextLength()), false);
  }

  /** A usage at a reference: its range within its element. */
  public UsageInfo(@NotNull com.intellij.psi.PsiReference reference) {
    this(reference.getElement(), reference.getRangeInElement(), false);
  }

  public @Nullable PsiElement getElement() {
    return myElement.isValid() ? myElement : null;
  }

  public @NotNull ProperTextRange getRangeInElement() {
    return myRangeInElement;
  }

  public boolean isNonCodeUsage() {
    return myNonCodeUsage;
  }
}
