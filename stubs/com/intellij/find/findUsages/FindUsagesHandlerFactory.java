// Stand-in for the host platform's FindUsagesHandlerFactory: what a find-usages handler is asked for.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FindUsagesHandlerFactory {
  public enum OperationMode {
    HIGHLIGHT_USAGES,
    USAGES_WITH_DEFAULT_OPTIONS,
    DEFAULT
  }

  public abstract boolean canFindUsages(@NotNull PsiElement element);

  public abstract @Nullable FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages);
}
