// Stand-in for the Go plug-in's GoElementFactory: creates Go PSI from text, which needs the Go parser that the stand-in host lacks.
package com.goide.psi.impl;

import com.intellij.openapi.project.Project;
import com.goide.psi.GoFunctionDeclaration;
import com.intellij.psi.PsiComment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class GoElementFactory {
  private GoElementFactory() {
  }

  public static @NotNull GoFunctionDeclaration createFunctionDeclaration(@NotNull Project project, @NotNull String name, @NotNull String signature,
                                                                        @NotNull String body, @Nullable String typeParameters) {
    throw new UnsupportedOperationException("no Go parser in the stand-in host");
  }

  public static @NotNull List<PsiComment> createComments(@NotNull Project project, @NotNull String text) {
    throw new UnsupportedOperationException("no Go parser in the stand-in host");
  }
}
