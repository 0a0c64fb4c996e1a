// Stand-in for the host platform's SuppressByCommentFix: suppresses an inspection by a "noinspection" comment before the element's container.
package com.intellij.codeInsight.daemon.impl.actions;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SuppressByCommentFix implements SuppressQuickFix {
  protected final String myID;
  private final Class<? extends PsiElement> mySuppressionHolderClass;

  public SuppressByCommentFix(@NotNull HighlightDisplayKey key, @NotNull Class<? extends PsiElement> suppressionHolderClass) {
    myID = key.getID();
    mySuppressionHolderClass = suppressionHolderClass;
  }

  public @NotNull String getText() {
    return "Suppress for statement";
  }

  @Override
  public @NotNull String getName() {
    return getText();
  }

  @Override
  public @NotNull String getFamilyName() {
    return "Suppress";
  }

  public @Nullable PsiElement getContainer(PsiElement context) {
    return PsiTreeUtil.getParentOfType(context, mySuppressionHolderClass, false);
  }

  /** The comments directly before the container, nearest first: where a suppression comment for it is looked for. */
  protected @Nullable List<? extends PsiElement> getCommentsFor(@NotNull PsiElement container) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement prev = container.getPrevSibling(); prev instanceof PsiComment || prev instanceof PsiWhiteSpace; prev = prev.getPrevSibling()) {
      if (prev instanceof PsiComment) result.add(prev);
    }
    return result;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiElement context) {
    return context.isValid() && getContainer(context) != null;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PsiElement container = element == null ? null : getContainer(element);
    if (container == null) return;
    createSuppression(project, element, container);
  }

  protected void createSuppression(@NotNull Project project, @NotNull PsiElement element, @NotNull PsiElement container)
    throws IncorrectOperationException {
    throw new IncorrectOperationException("no comment syntax for " + container.getLanguage());
  }
}
