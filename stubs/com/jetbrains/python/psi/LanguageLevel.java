// Stand-in for the Python plug-in's LanguageLevel: the Python version code is read as.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public enum LanguageLevel {
  PYTHON312;

  public static @NotNull LanguageLevel getDefault() {
    return PYTHON312;
  }

  /**
   * The stand-in has no interpreter settings, so every element is read with the default level.
   */
  public static @NotNull LanguageLevel forElement(@NotNull PsiElement element) {
    return getDefault();
  }
}
