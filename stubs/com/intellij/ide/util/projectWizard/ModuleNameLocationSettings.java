// Stand-in for the host platform's ModuleNameLocationSettings: the new module's name and content folder fields of a wizard step.
package com.intellij.ide.util.projectWizard;

import org.jetbrains.annotations.NotNull;

public interface ModuleNameLocationSettings {
  @NotNull String getModuleContentRoot();
}
