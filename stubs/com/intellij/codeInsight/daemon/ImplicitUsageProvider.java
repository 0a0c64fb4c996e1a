// Stand-in for the host platform's ImplicitUsageProvider: tells the unused-symbol checks that an element is used, read or written by a framework.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface ImplicitUsageProvider {
  boolean isImplicitUsage(@NotNull PsiElement element);

  boolean isImplicitRead(@NotNull PsiElement element);

  boolean isImplicitWrite(@NotNull PsiElement element);
}
