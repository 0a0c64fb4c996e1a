package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers shared by JavaScript references.
 */
public final class JSReferenceUtil {
  private JSReferenceUtil() {
  }

  /**
   * Whether the reference (its text given; an empty text names nothing) resolves to the element, through any of its
   * results where it has several.
   */
  public static boolean isReferenceTo(@NotNull PsiReference reference, @NotNull String referenceText, @NotNull PsiElement element) {
    if (referenceText.isEmpty()) return false;
    if (reference instanceof PsiPolyVariantReference) {
      for (ResolveResult result : ((PsiPolyVariantReference)reference).multiResolve(false)) {
        if (element.getManager().areElementsEquivalent(result.getElement(), element)) return true;
      }
      return false;
    }
    return element.getManager().areElementsEquivalent(reference.resolve(), element);
  }

  /** The element's range within itself, less its enclosing quotes when its text is a quoted string. */
  public static @NotNull TextRange getRangeWithoutQuotes(@NotNull PsiElement element) {
    String text = element.getText();
    return StringUtil.isQuotedString(text) ? new TextRange(1, text.length() - 1) : new TextRange(0, text.length());
  }
}
