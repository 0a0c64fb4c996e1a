// Stand-in for the host platform's IntentionAction: an action offered on Alt+Enter.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface IntentionAction extends FileModifier {
  @NotNull String getText();

  default @NotNull String getFamilyName() { return getText(); }

  /**
   * Defaults here say yes and change nothing; the platform's isAvailable and invoke have no
   * bodies.
   */
  default boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) { return true; }

  default void invoke(@NotNull Project project, Editor editor, PsiFile file) { }

  default boolean startInWriteAction() { return true; }

  /** What the preview shows; the stand-in shows none. */
  default @NotNull com.intellij.codeInsight.intention.preview.IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull Editor editor,
                                                                                                   @NotNull PsiFile file) {
    return com.intellij.codeInsight.intention.preview.IntentionPreviewInfo.EMPTY;
  }
}
