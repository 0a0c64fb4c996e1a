// Stand-in for the host platform's LocalQuickFix: a fix offered for a reported problem.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface LocalQuickFix extends FileModifier {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];

  @NotNull String getFamilyName();

  /** The fix's text in the list; the family name unless the fix says more. */
  default @NotNull String getName() {
    return getFamilyName();
  }

  /** What the preview shows; the stand-in shows none. */
  default @NotNull com.intellij.codeInsight.intention.preview.IntentionPreviewInfo generatePreview(@NotNull Project project,
                                                                                                   @NotNull ProblemDescriptor previewDescriptor) {
    return com.intellij.codeInsight.intention.preview.IntentionPreviewInfo.EMPTY;
  }

  void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor);
}
