// Stand-in for the Python plug-in's TypeEvalContext: the settings of a type inference run; no inference is rebuilt here.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyTypedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeEvalContext {
  private TypeEvalContext() {
  }

  public static @NotNull TypeEvalContext codeInsightFallback(@NotNull Project project) {
    return new TypeEvalContext();
  }

  public static @NotNull TypeEvalContext codeCompletion(@NotNull Project project, @Nullable PsiFile origin) {
    return new TypeEvalContext();
  }

  /**
   * The stand-in infers no types, so every element's type is unknown.
   */
  public @Nullable PyType getType(@NotNull PyTypedElement element) {
    return null;
  }
}
