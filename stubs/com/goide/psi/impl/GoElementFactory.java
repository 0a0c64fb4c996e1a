// Stand-in for the Go plug-in's GoElementFactory: creates Go PSI from text, which needs the Go parser that the stand-in host lacks.
package com.goide.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class GoElementFactory {
  private GoElementFactory() {
  }

  public static @NotNull List<PsiComment> createComments(@NotNull Project project, @NotNull String text) {
    throw new UnsupportedOperationException("no Go parser in the stand-in host");
  }
}
