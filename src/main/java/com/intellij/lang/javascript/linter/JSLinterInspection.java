package com.intellij.lang.javascript.linter;

import com.intellij.codeInspection.ExternalAnnotatorInspectionVisitor;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the linter inspections. In the editor the linter's registered annotator reports the problems, so the
 * inspection does nothing there; a batch run lints each file with the batch annotator.
 */
public abstract class JSLinterInspection extends LocalInspectionTool {
  protected abstract @NotNull JSLinterExternalAnnotator<?> getExternalAnnotatorForBatchInspection();

  /**
   * The settings page of the linter, as the names of the groups leading to it.
   */
  protected abstract @NotNull List<String> getSettingsPath();

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    if (isOnTheFly) return PsiElementVisitor.EMPTY_VISITOR;
    return new ExternalAnnotatorInspectionVisitor(holder, getExternalAnnotatorForBatchInspection(), false);
  }
}
