// Stand-in for the host platform's QuickFixes: shared quick fixes, here the one that does nothing.
package com.intellij.codeInsight.intention;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class QuickFixes {
  /** A fix offered where the caller must give one but has nothing to do; applying it changes nothing. */
  public static final LocalQuickFix EMPTY_FIX = new LocalQuickFix() {
    @Override
    public @NotNull String getFamilyName() {
      return "";
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    }
  };

  private QuickFixes() {
  }
}
