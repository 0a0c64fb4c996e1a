// Stand-in for the Java plug-in's PsiElementFactory: creates Java PSI from text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElementFactory {
  static @NotNull PsiElementFactory getInstance(@NotNull Project project) {
    return JavaPsiFacade.getElementFactory(project);
  }

  /**
   * Builds a new factory on each call, where the platform hands out one project service.
   */
  @NotNull PsiCodeBlock createCodeBlockFromText(@NotNull CharSequence text, @Nullable PsiElement context);

  @NotNull PsiMethod createMethodFromText(@NotNull String text, @Nullable PsiElement context);

  @NotNull PsiClass createClassFromText(@NotNull String text, @Nullable PsiElement context);

  @NotNull PsiStatement createStatementFromText(@NotNull String text, @Nullable PsiElement context);

  @NotNull PsiComment createCommentFromText(@NotNull String text, @Nullable PsiElement context);

  @NotNull PsiComment createDocCommentFromText(@NotNull String text);
}
