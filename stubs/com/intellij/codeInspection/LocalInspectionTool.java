// Stand-in for the host platform's LocalInspectionTool: an inspection run on one file at a time.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalInspectionTool extends InspectionProfileEntry {
  public @NotNull com.intellij.codeHighlighting.HighlightDisplayLevel getDefaultLevel() {
    return com.intellij.codeHighlighting.HighlightDisplayLevel.WARNING;
  }

  public @NotNull String getGroupDisplayName() {
    return "";
  }

  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return PsiElementVisitor.EMPTY_VISITOR;
  }

  /** The visitor for one run over a file; by default the one without the session. */
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly,
                                                 @NotNull LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  /** The inspection's options as controls; none by default. */
  public @NotNull com.intellij.codeInspection.options.OptPane getOptionsPane() {
    return com.intellij.codeInspection.options.OptPane.EMPTY;
  }

  /** Reads and writes the options by bind id: the inspection's bean properties by default. */
  public @NotNull com.intellij.codeInspection.options.OptionController getOptionController() {
    return com.intellij.codeInspection.options.OptionController.fieldsOf(this);
  }

  public ProblemDescriptor @Nullable [] checkFile(@NotNull PsiFile file, @NotNull InspectionManager manager, boolean isOnTheFly) {
    return null;
  }
}
