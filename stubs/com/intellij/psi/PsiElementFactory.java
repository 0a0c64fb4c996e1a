// Stand-in for the Java plug-in's PsiElementFactory: creates Java PSI from text.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElementFactory {
  @NotNull PsiComment createCommentFromText(@NotNull String text, @Nullable PsiElement context);

  @NotNull PsiComment createDocCommentFromText(@NotNull String text);
}
