// Stand-in for the Java plug-in's JavaPsiFacade: its entry to Java PSI, taken from the project's services (the Java plug-in registers it; the stand-in host has none).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class JavaPsiFacade {
  public static JavaPsiFacade getInstance(@NotNull Project project) {
    return project.getService(JavaPsiFacade.class);
  }

  public static @NotNull PsiElementFactory getElementFactory(@NotNull Project project) {
    return getInstance(project).getElementFactory();
  }

  public abstract @NotNull PsiElementFactory getElementFactory();
}
