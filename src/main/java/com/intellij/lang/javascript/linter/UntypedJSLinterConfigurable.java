/*
 * Base settings page for a JavaScript linter. It builds a JSLinterView on demand, disposes any
 * earlier view before building a new one, and drops the view when the UI resources are released.
 * Subclasses supply the id and the view. The state accessors read and write the project's
 * configuration instance of a given class. In full-mode dialogs, the hosting dialog is fitted to
 * the view once it first appears.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.options.newEditor.SettingsDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UntypedJSLinterConfigurable implements SearchableConfigurable {
  protected final Project myProject;
  protected final boolean myFullModeDialog;

  @Nullable
  protected JSLinterView myView;

  protected UntypedJSLinterConfigurable(@NotNull Project project, boolean fullModeDialog) {
    myProject = project;
    myFullModeDialog = fullModeDialog;
  }

  @Override
  public String getHelpTopic() {
    // The help topic is the same string as the configurable id.
    return getId();
  }

  @Override
  @NotNull
  public abstract String getId();

  @Nullable
  @Override
  public JComponent createComponent() {
    // Repeated calls would otherwise leave the previous view's resources undisposed when the field
    // is overwritten.
    if (myView != null) {
      myView.disposeResources();
    }

    myView = createView();
    return myView.getComponent();
  }

  @NotNull
  protected abstract JSLinterView createView();

  public boolean isModified() {
    // Any live view counts as modified, so changes can be applied whenever the component exists;
    // after disposeUIResources this returns false.
    return myView != null;
  }

  public void disposeUIResources() {
    if (myView != null) {
      myView.disposeResources();
      // Clearing the field lets createComponent and isModified see that no view is present.
      myView = null;
    }
  }

  public void showEditDialog() {
    ShowSettingsUtil.getInstance().editConfigurable(myProject, this);
  }

  protected void resizeDialogToFitPreferredSize(@NotNull JSLinterView view) {
    // Outside full-mode dialogs nothing is installed and the dialog keeps its size.
    if (myFullModeDialog) {
      Component component = view.getComponent();
      final Activatable once = new Activatable() {
        @Override
        public void showNotify() {
          DialogWrapper dialog = DialogWrapper.findInstance(component);
          // The resize applies only to settings dialogs and single-configurable editors; other
          // hosts are left unchanged.
          if (dialog instanceof SettingsDialog || dialog instanceof SingleConfigurableEditor) {
            // The adjustment is deferred until events already queued on the event thread have run.
            SwingUtilities.invokeLater(() -> {
              SwingHelper.adjustDialogSizeToFitPreferredSize(dialog);
            });
          }
        }
      };
      // The Once connector fires showNotify on the first showing only, so the dialog is resized a
      // single time.
      UiNotifyConnector.Once.installOn(component, once);
    }
  }

  @NotNull
  public final <TState extends JSLinterState> ExtendedLinterState<TState> getExtendedState(Class<? extends JSLinterConfiguration<TState>> cl) {
    // Looks up this project's configuration instance by its class.
    JSLinterConfiguration<TState> jsLinterConfiguration = JSLinterConfiguration.getInstance(myProject, cl);
    return jsLinterConfiguration.getExtendedState(true);
  }

  public final <TState extends JSLinterState> void setExtendedState(@NotNull final ExtendedLinterState<TState> state, Class<? extends JSLinterConfiguration<TState>> cl) {
    JSLinterConfiguration<TState> jsLinterConfiguration = JSLinterConfiguration.getInstance(myProject, cl);
    jsLinterConfiguration.setExtendedState(state);
  }

  protected Project getProject() {
    return myProject;
  }

  protected boolean isFullModeDialog() {
    return myFullModeDialog;
  }
}
