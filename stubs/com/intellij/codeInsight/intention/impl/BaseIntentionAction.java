// Stand-in for the host platform's BaseIntentionAction: an intention whose text is set while its availability is checked.
package com.intellij.codeInsight.intention.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseIntentionAction implements IntentionAction {
  private @NotNull String myText = "";

  @Override
  public @NotNull String getText() {
    return myText;
  }

  public void setText(@NotNull String text) {
    myText = text;
  }

  @Override
  public abstract @NotNull String getFamilyName();

  @Override
  public abstract boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @NotNull PsiFile file);

  @Override
  public abstract void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull PsiFile file);
}
