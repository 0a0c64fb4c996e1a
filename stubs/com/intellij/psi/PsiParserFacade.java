// Stand-in for the host platform's PsiParserFacade: creates white space and comments as PSI; a comment is parsed by its language's own parser definition.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

public class PsiParserFacade {
  private final Project myProject;

  private PsiParserFacade(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PsiParserFacade getInstance(@NotNull Project project) {
    return new PsiParserFacade(project);
  }

  public @NotNull PsiElement createWhiteSpaceFromText(@NotNull String text) {
    return new PsiWhiteSpaceImpl(text);
  }

  public @NotNull PsiComment createLineOrBlockCommentFromText(@NotNull com.intellij.lang.Language language, @NotNull String text) {
    PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText(language, text);
    PsiComment comment = file == null ? null : PsiTreeUtil.findChildOfType(file, PsiComment.class);
    if (comment == null) throw new IllegalArgumentException("no comment in '" + text + "' for " + language);
    return comment;
  }
}
