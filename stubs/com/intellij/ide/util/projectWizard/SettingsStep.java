// Stand-in for the host platform's SettingsStep: the wizard step a generator's settings fields are added to.
package com.intellij.ide.util.projectWizard;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface SettingsStep {
  @Nullable ModuleNameLocationSettings getModuleNameLocationSettings();

  void addSettingsField(@NotNull String label, @NotNull JComponent field);
}
