// Stand-in for the host platform's PsiParserFacade: creates white space and comments as PSI, which needs the language's parser; the stand-in host has none for the languages that call it.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class PsiParserFacade {
  public static @NotNull PsiParserFacade getInstance(@NotNull Project project) {
    return new PsiParserFacade();
  }

  public @NotNull PsiElement createWhiteSpaceFromText(@NotNull String text) {
    throw new UnsupportedOperationException("editing the tree is not supported here");
  }

  public @NotNull PsiComment createLineOrBlockCommentFromText(@NotNull com.intellij.lang.Language language, @NotNull String text) {
    throw new UnsupportedOperationException("editing the tree is not supported here");
  }
}
