package com.intellij.lang.javascript.refactoring.rename;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * In-place rename of JavaScript declarations.
 */
public final class JSInplaceRenameHandler {
  private JSInplaceRenameHandler() {
  }

  /**
   * A module specifier ({@code from "./a"}, which renames a file) and a comment (a doc tag naming
   * the element) are renamed through the dialog, never in place.
   */
  public static boolean isForbiddenContextForInplace(@Nullable PsiElement parent) {
    return PsiTreeUtil.getNonStrictParentOfType(parent, ES6FromClause.class, PsiComment.class) != null;
  }
}
