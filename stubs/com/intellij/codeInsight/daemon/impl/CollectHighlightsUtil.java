// Stand-in for the host platform's CollectHighlightsUtil: the innermost element under a root that covers a text range.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectHighlightsUtil {
  private CollectHighlightsUtil() {
  }

  public static @Nullable PsiElement findCommonParent(@NotNull PsiElement root, int startOffset, int endOffset) {
    if (startOffset == endOffset) return null;
    int rootStart = root.getTextRange().getStartOffset();
    PsiElement left = root.findElementAt(startOffset - rootStart);
    PsiElement right = root.findElementAt(endOffset - rootStart - 1);
    if (left == null || right == null) return null;
    // Returned as found; the platform's version climbs further, to the outermost parent with the
    // same range.
    PsiElement commonParent = PsiTreeUtil.findCommonParent(left, right);
    return commonParent != null && PsiTreeUtil.isAncestor(root, commonParent, false) ? commonParent : null;
  }
}
