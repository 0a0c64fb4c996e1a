// Stand-in for the host platform's FileModifier: an action that edits a file and can do the same on a copy for a preview.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileModifier {
  default @Nullable FileModifier getFileModifierForPreview(@NotNull PsiFile target) {
    return null;
  }

  /** Marks a field that the preview copy of an action may share with the action (the stand-in shows no previews). */
  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
  @java.lang.annotation.Target(java.lang.annotation.ElementType.FIELD)
  @interface SafeFieldForPreview {
  }

  /** Whether the host runs the action inside a write action. */
  default boolean startInWriteAction() {
    return true;
  }
}
