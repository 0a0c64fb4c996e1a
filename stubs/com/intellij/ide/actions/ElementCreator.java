// Stand-in for the host platform's ElementCreator: creates elements under a write action and reports a failure
// (logged here, no dialog) instead of throwing.
package com.intellij.ide.actions;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class ElementCreator {
  private final Project myProject;
  private final String myErrorTitle;

  protected ElementCreator(@NotNull Project project, @NotNull String errorTitle) {
    myProject = project;
    myErrorTitle = errorTitle;
  }

  protected abstract PsiElement @NotNull [] create(@NotNull String newName) throws Exception;

  protected abstract @NotNull String getActionName(@NotNull String newName);

  public PsiElement @NotNull [] tryCreate(@NotNull String inputString) {
    try {
      return WriteAction.compute(() -> create(inputString));
    }
    catch (Exception e) {
      Logger.getInstance(ElementCreator.class).warn(myErrorTitle + ": " + e.getMessage(), e);
      return PsiElement.EMPTY_ARRAY;
    }
  }
}
