// Stand-in for the Java plug-in's CreateTestUtils: picks the test source directory of a package in a module.
package com.intellij.testIntegration.createTest;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CreateTestUtils {
  private CreateTestUtils() {
  }

  /** Modules here configure no test source roots (see TestSourcesFilter), so there is no directory to choose. */
  public static @Nullable PsiDirectory selectTargetDirectory(@NotNull String packageName, @NotNull Project project, @NotNull Module targetModule) {
    return null;
  }
}
