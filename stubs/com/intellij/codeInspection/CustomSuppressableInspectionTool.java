// Stand-in for the host platform's CustomSuppressableInspectionTool: an inspection that gives its own suppress actions and rule.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CustomSuppressableInspectionTool {
  SuppressIntentionAction @Nullable [] getSuppressActions(@Nullable PsiElement element);

  SuppressQuickFix @NotNull [] getBatchSuppressActions(@Nullable PsiElement element);

  boolean isSuppressedFor(@NotNull PsiElement element);
}
