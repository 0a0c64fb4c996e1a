// Stand-in for the host platform's ModulesConfigurator: the project structure dialog's editable copy of the modules.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ModulesConfigurator {
  private final Project myProject;

  public ModulesConfigurator(@NotNull Project project) {
    myProject = project;
  }

  public void disposeUIResources() {
  }
}
