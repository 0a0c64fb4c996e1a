// Stand-in for the host platform's LocalQuickFixAndIntentionActionOnPsiElement: a fix on a range of elements, offered both as a quick fix and as an intention.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalQuickFixAndIntentionActionOnPsiElement implements LocalQuickFix, IntentionAction {
  /**
   * Holds the elements themselves, where the platform keeps smart pointers that follow them
   * through reparses, so here an element replaced by a reparse turns invalid and the fix goes
   * unavailable.
   */
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;

  protected LocalQuickFixAndIntentionActionOnPsiElement(@Nullable PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixAndIntentionActionOnPsiElement(@Nullable PsiElement startElement, @Nullable PsiElement endElement) {
    myStartElement = startElement;
    myEndElement = endElement;
  }

  public abstract void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                              @NotNull PsiElement startElement, @NotNull PsiElement endElement);

  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    return true;
  }

  @Override
  public abstract @NotNull String getFamilyName();

  @Override
  public @NotNull String getName() {
    return getText();
  }

  /** Offered while its elements are still in a file. */
  @Override
  public final boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    if (myStartElement == null || myEndElement == null || !myStartElement.isValid() || !myEndElement.isValid()) return false;
    PsiFile containingFile = myStartElement.getContainingFile();
    return containingFile != null && isAvailable(project, containingFile, myStartElement, myEndElement);
  }

  @Override
  public final void invoke(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    if (!isAvailable(project, editor, file)) return;
    invoke(project, myStartElement.getContainingFile(), editor, myStartElement, myEndElement);
  }

  /** As a quick fix it is applied without an editor. */
  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    invoke(project, null, null);
  }
}
