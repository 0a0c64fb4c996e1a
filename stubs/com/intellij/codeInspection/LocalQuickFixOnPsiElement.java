// Stand-in for the host platform's LocalQuickFixOnPsiElement: a quick fix that acts on the elements it was made for.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    myStartElement = startElement;
    myEndElement = endElement;
  }

  public abstract @NotNull String getText();

  public abstract void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement,
                              @NotNull PsiElement endElement);

  @Override
  public @NotNull String getName() {
    return getText();
  }

  /** Applies the fix while its elements are still in a file. */
  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    if (!myStartElement.isValid() || !myEndElement.isValid()) return;
    PsiFile file = myStartElement.getContainingFile();
    if (file != null) invoke(project, file, myStartElement, myEndElement);
  }
}
