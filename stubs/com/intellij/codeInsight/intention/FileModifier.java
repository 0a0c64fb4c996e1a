// Stand-in for the host platform's FileModifier: an action that edits a file and can do the same on a copy for a preview.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileModifier {
  default @Nullable FileModifier getFileModifierForPreview(@NotNull PsiFile target) {
    return null;
  }

  /** Whether the host runs the action inside a write action. */
  default boolean startInWriteAction() {
    return true;
  }
}
