// Stand-in for the host platform's RunDialog: edits one run configuration in a dialog of its settings editor.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public final class RunDialog {
  private RunDialog() {
  }

  /** Shows the configuration's settings editor; the edits are applied when the dialog closes with OK. False when cancelled or not applied. */
  public static boolean editConfiguration(@NotNull Project project, @NotNull RunnerAndConfigurationSettings configuration, @NotNull String title) {
    @SuppressWarnings("unchecked")
    SettingsEditor<RunConfiguration> editor = (SettingsEditor<RunConfiguration>)configuration.getConfiguration().getConfigurationEditor();
    if (editor == null) return false;
    editor.resetFrom(configuration.getConfiguration());
    DialogWrapper dialog = new DialogWrapper(project) {
      {
        setTitle(title);
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        return editor.getComponent();
      }
    };
    if (!dialog.showAndGet()) return false;
    try {
      editor.applyTo(configuration.getConfiguration());
      return true;
    }
    catch (ConfigurationException e) {
      return false;
    }
  }
}
