// Stand-in for the PHP plug-in's PhpPsiElementFactory: creates PHP PSI from text, which needs the PHP parser that the stand-in host lacks.
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Function;
import org.jetbrains.annotations.NotNull;

public final class PhpPsiElementFactory {
  private PhpPsiElementFactory() {
  }

  public static @NotNull Function createFunction(@NotNull Project project, @NotNull String text) {
    throw new UnsupportedOperationException("no PHP parser in the stand-in host");
  }

  public static <T extends PsiElement> @NotNull T createPhpPsiFromText(@NotNull Project project, @NotNull Class<T> aClass, @NotNull String text) {
    throw new UnsupportedOperationException("no PHP parser in the stand-in host");
  }

  public static <T extends PsiElement> @org.jetbrains.annotations.Nullable T createFromText(@NotNull Project project, @NotNull Class<T> aClass, @NotNull String text) {
    throw new UnsupportedOperationException("no PHP parser in the stand-in host");
  }
}
