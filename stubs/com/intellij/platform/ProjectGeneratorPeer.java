// Stand-in for the host platform's ProjectGeneratorPeer: the settings form of a project generator in the new-project wizard.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.ValidationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ProjectGeneratorPeer<T> {
  @NotNull JComponent getComponent();

  void buildUI(@NotNull SettingsStep settingsStep);

  @NotNull T getSettings();

  @Nullable ValidationInfo validate();

  boolean isBackgroundJobRunning();

  void addSettingsListener(@NotNull SettingsListener listener);

  interface SettingsListener {
    void stateChanged(boolean validSettings);
  }
}
