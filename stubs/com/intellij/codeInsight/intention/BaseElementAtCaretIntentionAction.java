// Stand-in for the host platform's BaseElementAtCaretIntentionAction: an intention offered on the element at the caret of an editor.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseElementAtCaretIntentionAction implements IntentionAction {
  public abstract boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element);

  public abstract void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element);

  @Override
  public final boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    PsiElement element = getElement(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public final void invoke(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    PsiElement element = getElement(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  private static @Nullable PsiElement getElement(@Nullable Editor editor, @Nullable PsiFile file) {
    if (editor == null || file == null) return null;
    // Only the element at the caret offset is tried; the platform also tries the one just left of
    // the caret.
    return file.findElementAt(editor.getCaretModel().getOffset());
  }
}
