// Stand-in for the host platform's PsiElementVisitor: visits elements (double dispatch through PsiElement.accept).
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };

  public void visitElement(@NotNull PsiElement element) {
  }

  /**
   * The platform class also routes visitPlainTextFile and visitBinaryFile here; this stub has
   * neither.
   */
  public void visitFile(@NotNull PsiFile file) {
    visitElement(file);
  }

  public void visitWhiteSpace(@NotNull PsiWhiteSpace space) {
    visitElement(space);
  }

  public void visitComment(@NotNull PsiComment comment) {
    visitElement(comment);
  }

  public void visitErrorElement(@NotNull PsiErrorElement element) {
    visitElement(element);
  }

  public void visitDirectory(@NotNull PsiDirectory dir) {
    visitElement(dir);
  }
}
