// Stand-in for the host platform's PsiElementRenameHandler: the rename refactoring's default handler, renaming the element at hand
// through the rename dialog.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiElementRenameHandler {
  public boolean isAvailableOnDataContext(@NotNull DataContext dataContext) {
    return CommonDataKeys.PSI_ELEMENT.getData(dataContext) != null;
  }

  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, @Nullable DataContext dataContext) {
    if (elements.length != 1) return;
    new RenameDialog(project, elements[0], null, dataContext == null ? null : CommonDataKeys.EDITOR.getData(dataContext)).show();
  }
}
