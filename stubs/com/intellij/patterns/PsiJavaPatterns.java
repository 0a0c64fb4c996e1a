// Stand-in for the Java plug-in's PsiJavaPatterns: starting points for patterns on Java methods and classes.
package com.intellij.patterns;

import org.jetbrains.annotations.NotNull;

public class PsiJavaPatterns extends StandardPatterns {
  public static @NotNull PsiMethodPattern psiMethod() {
    return new PsiMethodPattern();
  }

  public static @NotNull PsiClassPattern psiClass() {
    return new PsiClassPattern();
  }
}
