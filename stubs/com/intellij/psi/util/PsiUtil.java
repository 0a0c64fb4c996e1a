// Stand-in for the Java plug-in's PsiUtil: the Java language level of a project, that of the JDK the stand-in host runs on.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.pom.java.LanguageLevel;
import org.jetbrains.annotations.NotNull;

public final class PsiUtil {
  private PsiUtil() {
  }

  public static @NotNull LanguageLevel getLanguageLevel(@NotNull Project project) {
    return new LanguageLevel(Runtime.version().feature(), false);
  }
}
