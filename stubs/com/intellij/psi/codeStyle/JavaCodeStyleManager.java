// Stand-in for the Java plug-in's JavaCodeStyleManager: Java code-style edits, taken from the project's services (the Java plug-in registers it; the stand-in host has none).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class JavaCodeStyleManager {
  public static JavaCodeStyleManager getInstance(@NotNull Project project) {
    return project.getService(JavaCodeStyleManager.class);
  }

  public abstract PsiElement shortenClassReferences(@NotNull PsiElement element);
}
