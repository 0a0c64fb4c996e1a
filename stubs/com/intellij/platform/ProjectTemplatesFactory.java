// Stand-in for the host platform's ProjectTemplatesFactory: the project templates a plug-in adds to the new-project wizard's groups (extension point projectTemplatesFactory).
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProjectTemplatesFactory {
  public abstract String @NotNull [] getGroups();

  public abstract ProjectTemplate @NotNull [] createTemplates(@Nullable String group, @Nullable WizardContext context);
}
