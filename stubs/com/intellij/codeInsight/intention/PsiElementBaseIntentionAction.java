// Stand-in for the host platform's PsiElementBaseIntentionAction: an intention offered on the element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiElementBaseIntentionAction implements IntentionAction {
  private @NotNull String myText = "";

  @Override
  public @NotNull String getText() {
    return myText;
  }

  protected void setText(@NotNull String text) {
    myText = text;
  }

  public abstract void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element);

  public abstract boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element);

  @Override
  public final boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    if (!checkFile(file)) return false;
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
    return file.findElementAt(editor.getCaretModel().getOffset());
  }

  /** Whether the intention may be offered in the file at all. */
  public boolean checkFile(@Nullable PsiFile file) {
    // Every file passes this check in this stub, a null one included, unlike the platform's
    // version, which turns down a null file and a file that cannot be modified.
    return true;
  }
}
