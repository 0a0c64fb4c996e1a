// Stand-in for the host platform's SettingsDialogFactory: a dialog showing one settings page; OK applies it.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class SettingsDialogFactory {
  private static final SettingsDialogFactory ourInstance = new SettingsDialogFactory();

  public static @NotNull SettingsDialogFactory getInstance() {
    return ourInstance;
  }

  /** The page's component is made and reset when the dialog is built, and its UI resources go when the dialog closes. */
  public @NotNull DialogWrapper create(@Nullable Project project, @NotNull String key, @NotNull Configurable configurable,
                                       boolean showApplyButton, boolean showResetButton) {
    return new DialogWrapper(project) {
      {
        setTitle(configurable.getDisplayName());
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        JComponent component = configurable.createComponent();
        configurable.reset();
        return component;
      }

      @Override
      protected void doOKAction() {
        try {
          configurable.apply();
        }
        catch (ConfigurationException ignored) {
        }
        super.doOKAction();
      }

      @Override
      public void close(int exitCode) {
        super.close(exitCode);
        configurable.disposeUIResources();
      }
    };
  }
}
