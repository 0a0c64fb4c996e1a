// Stand-in for the host platform's ShowSettingsUtil: shows the settings page registered under a display name or id in a dialog.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import host.ExtensionDecl;
import host.Instances;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();

  public static @NotNull ShowSettingsUtil getInstance() {
    return ourInstance;
  }

  /** The name of the settings dialog as the menus show it. */
  public static @NotNull String getSettingsMenuName() {
    return "Settings";
  }

  /**
   * Shows the given settings page in a dialog; {@code advancedInitialization} runs once its component exists. False when
   * it was cancelled.
   */
  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable, @Nullable Runnable advancedInitialization) {
    return new DialogWrapper(project) {
      {
        setTitle(configurable.getDisplayName());
        init();
        if (advancedInitialization != null) advancedInitialization.run();
      }

      @Override
      protected JComponent createCenterPanel() {
        return configurable.createComponent();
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
    }.showAndGet();
  }

  /** Shows the registered applicationConfigurable/projectConfigurable of the given class (nothing when none is registered). */
  public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> configurableClass) {
    host.Registry.INSTANCE.ensureLoaded();
    for (ExtensionDecl extension : host.Registry.INSTANCE.getExtensions()) {
      if (!configurableClass.getName().equals(extension.getClassName())) continue;
      String name = extension.getAttributes().get("id");
      if (name == null) name = extension.getAttributes().get("displayName");
      if (name != null && showSettingsDialog(project, name)) return;
    }
  }

  /**
   * Shows the applicationConfigurable/projectConfigurable whose displayName or id is nameToSelect; false when none is registered.
   */
  public boolean showSettingsDialog(@Nullable Project project, @NotNull String nameToSelect) {
    host.Registry.INSTANCE.ensureLoaded();
    for (ExtensionDecl extension : host.Registry.INSTANCE.getExtensions()) {
      String ep = extension.getEp();
      if (!ep.equals("com.intellij.applicationConfigurable") && !ep.equals("com.intellij.projectConfigurable")) continue;
      if (!nameToSelect.equals(extension.getAttributes().get("displayName")) && !nameToSelect.equals(extension.getAttributes().get("id"))) continue;
      String className = extension.getClassName();
      if (className == null) continue;
      try {
        Configurable configurable = (Configurable)Instances.create(host.Registry.INSTANCE.loadClass(className), project, null);
        new DialogWrapper(project) {
          {
            setTitle(configurable.getDisplayName());
            init();
          }

          @Override
          protected JComponent createCenterPanel() {
            return configurable.createComponent();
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
        }.showAndGet();
        return true;
      }
      catch (Throwable e) {
        host.Registry.INSTANCE.failed(className, String.valueOf(e));
        return false;
      }
    }
    return false;
  }

  /** Like the project form; the component only places the dialog. */
  public boolean editConfigurable(@Nullable java.awt.Component parent, @NotNull Configurable configurable) {
    return editConfigurable((Project)null, configurable, null);
  }

  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
    return editConfigurable(project, configurable, null);
  }
}
