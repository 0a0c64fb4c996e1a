// Stand-in for the host platform's AutoPopupController: opens the completion popup of an editor after typing; this host has no popup.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class AutoPopupController {
  public static @NotNull AutoPopupController getInstance(@NotNull Project project) {
    return new AutoPopupController();
  }

  /** The host shows completion in the editor later; without a completion popup here nothing is scheduled. */
  public void scheduleAutoPopup(@NotNull Editor editor) {
  }

  /** Completion of the members at the caret; scheduled like any completion popup. */
  public void autoPopupMemberLookup(@NotNull Editor editor, @org.jetbrains.annotations.Nullable com.intellij.openapi.util.Condition<? super com.intellij.psi.PsiFile> condition) {
    scheduleAutoPopup(editor);
  }

  /** The host shows the parameters of the call at the caret; this host has no parameter-info popup. */
  public void autoPopupParameterInfo(@NotNull Editor editor, @org.jetbrains.annotations.Nullable com.intellij.psi.PsiElement highlightedMethod) {
  }
}
