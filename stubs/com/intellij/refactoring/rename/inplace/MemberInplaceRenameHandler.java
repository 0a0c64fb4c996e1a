// Stand-in for the host platform's MemberInplaceRenameHandler: the rename handler that renames a member in place in the editor.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MemberInplaceRenameHandler {
  protected boolean isAvailable(@Nullable PsiElement element, @NotNull Editor editor, @NotNull PsiFile file) {
    return element instanceof PsiNameIdentifierOwner;
  }

  /** Starts the in-place rename of the element when the handler takes it here; the renamer, or null when it does not start. */
  public @Nullable MemberInplaceRenamer doRename(@NotNull PsiElement elementToRename, @NotNull Editor editor, @Nullable DataContext dataContext) {
    PsiFile file = elementToRename.getContainingFile();
    if (!(elementToRename instanceof PsiNameIdentifierOwner) || file == null || !isAvailable(elementToRename, editor, file)) return null;
    MemberInplaceRenamer renamer = createMemberRenamer(elementToRename, (PsiNameIdentifierOwner)elementToRename, editor);
    return renamer.performInplaceRename() ? renamer : null;
  }

  protected @NotNull MemberInplaceRenamer createMemberRenamer(@NotNull PsiElement element, @NotNull PsiNameIdentifierOwner elementToRename,
                                                              @NotNull Editor editor) {
    return new MemberInplaceRenamer(elementToRename, element, editor);
  }
}
