package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A completion variant found for a name, before it becomes a lookup item: the element it stands for, its name and priority.
 */
public interface JSLookupElementInfo {
  @Nullable PsiElement getElement();

  @NotNull String getName();

  @NotNull JSLookupPriority getPriority();

  @NotNull LookupElement toLookupElement();
}
