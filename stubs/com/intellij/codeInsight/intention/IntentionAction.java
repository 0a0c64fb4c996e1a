// Stand-in for the host platform's IntentionAction: an action offered on Alt+Enter.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IntentionAction extends FileModifier {
  @NotNull String getText();

  default @NotNull String getFamilyName() { return getText(); }

  default boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) { return true; }

  default void invoke(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) { }

  default boolean startInWriteAction() { return true; }
}
