// Stand-in for the host platform's PsiElementRenameHandler: the rename refactoring's default handler, renaming the element at hand
// (or the one its rename processor substitutes for it) through the rename dialog.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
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
    Editor editor = dataContext == null ? null : CommonDataKeys.EDITOR.getData(dataContext);
    // the element's processor may rename another in its place (a member's base member), or nothing where its question is cancelled
    PsiElement element = RenamePsiElementProcessor.forElement(elements[0]).substituteElementToRename(elements[0], editor);
    if (element != null) new RenameDialog(project, element, null, editor).show();
  }
}
