// Stand-in for the host platform's UsagePreviewPanel: only the ranges it highlights for a usage; no panel is shown.
package com.intellij.usages.impl;

import com.intellij.openapi.util.ProperTextRange;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;

public final class UsagePreviewPanel {
  private UsagePreviewPanel() {
  }

  /** The usage's range in the element, moved into the file that holds the element. */
  public static @NotNull TextRange calculateHighlightingRangeForUsage(@NotNull PsiElement element, @NotNull ProperTextRange infoRange) {
    return infoRange.shiftRight(element.getTextRange().getStartOffset());
  }

  /** The range of the element's name in its file, the whole element where it has no name identifier. */
  public static @NotNull TextRange getNameElementTextRange(@NotNull PsiElement element) {
    PsiElement nameIdentifier = element instanceof PsiNameIdentifierOwner owner ? owner.getNameIdentifier() : null;
    return (nameIdentifier != null ? nameIdentifier : element).getTextRange();
  }
}
