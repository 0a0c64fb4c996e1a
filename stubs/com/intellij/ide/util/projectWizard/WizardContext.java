// Stand-in for the host platform's WizardContext: what the new-project wizard shares between its steps (here the project it runs for, if any).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class WizardContext {
  private final Project myProject;

  public WizardContext(@Nullable Project project) {
    myProject = project;
  }

  public @Nullable Project getProject() {
    return myProject;
  }
}
