// Stand-in for the Ruby plug-in's RubyElementFactory: creates Ruby PSI from text, which needs the Ruby parser that the stand-in host lacks.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.LanguageLevel;

public final class RubyElementFactory {
  private RubyElementFactory() {
  }

  public static @NotNull Pair<PsiElement, PsiElement> createPsiComments(@NotNull Project project, @NotNull String text) {
    throw new UnsupportedOperationException("no Ruby parser in the stand-in host");
  }

  public static @NotNull PsiElement createElementFromText(@NotNull Project project, @NotNull String text, @NotNull LanguageLevel level) {
    throw new UnsupportedOperationException("no Ruby parser in the stand-in host");
  }
}
