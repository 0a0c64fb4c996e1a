// Stand-in for the PHP plug-in's PhpCodeInsightUtil: where use statements go and which ones a scope has.
package com.jetbrains.php.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public final class PhpCodeInsightUtil {
  private PhpCodeInsightUtil() {
  }

  /** The scope whose use statements apply to the element: its file here, as the stand-in has no namespace blocks. */
  public static @Nullable PsiElement findScopeForUseOperator(@NotNull PsiElement element) {
    return element.getContainingFile();
  }

  public static @NotNull Collection<PhpUseList> collectImports(@NotNull PsiElement scope) {
    return PsiTreeUtil.getChildrenOfTypeAsList(scope, PhpUseList.class);
  }
}
