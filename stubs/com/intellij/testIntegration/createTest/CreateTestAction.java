// Stand-in for the Java plug-in's CreateTestAction: the module that tests of a module's code go to.
package com.intellij.testIntegration.createTest;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class CreateTestAction {
  private CreateTestAction() {
  }

  /** Projects here have no separate test modules, so tests go to the module itself. */
  public static @NotNull Module suggestModuleForTests(@NotNull Project project, @NotNull Module productionModule) {
    return productionModule;
  }
}
