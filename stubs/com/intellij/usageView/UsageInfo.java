// Stand-in for the host platform's UsageInfo: one usage found by a refactoring, a range within an element.
package com.intellij.usageView;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageInfo {
  private final @NotNull PsiElement myElement;
  private final @NotNull TextRange myRangeInElement;
  private final boolean myNonCodeUsage;

  public UsageInfo(@NotNull PsiElement element, @NotNull TextRange rangeInElement, boolean isNonCodeUsage) {
    myElement = element;
    myRangeInElement = rangeInElement;
    myNonCodeUsage = isNonCodeUsage;
  }

  public @Nullable PsiElement getElement() {
    return myElement.isValid() ? myElement : null;
  }

  public @NotNull TextRange getRangeInElement() {
    return myRangeInElement;
  }

  public boolean isNonCodeUsage() {
    return myNonCodeUsage;
  }
}
