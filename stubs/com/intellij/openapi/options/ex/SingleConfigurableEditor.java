// Stand-in for the host platform's SingleConfigurableEditor: a dialog showing one settings page; OK applies it.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/**
 * OK applies the page only when modified, staying open on a ConfigurationException.
 */
public class SingleConfigurableEditor extends DialogWrapper {
  private final Configurable myConfigurable;
  private final String myDimensionKey;

  /**
   * Ignores showApplyButton, unlike the platform, which then adds an Apply button.
   */
  public SingleConfigurableEditor(@Nullable Project project, @NotNull Configurable configurable, @Nullable String dimensionKey,
                                  boolean showApplyButton) {
    super(project);
    myConfigurable = configurable;
    myDimensionKey = dimensionKey;
    setTitle(configurable.getDisplayName());
    init();
  }

  public @NotNull Configurable getConfigurable() {
    return myConfigurable;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JComponent component = myConfigurable.createComponent();
    myConfigurable.reset();
    return component;
  }

  @Override
  protected @Nullable String getDimensionServiceKey() {
    return myDimensionKey;
  }

  @Override
  protected void doOKAction() {
    try {
      if (myConfigurable.isModified()) myConfigurable.apply();
    }
    catch (ConfigurationException e) {
      Messages.showErrorDialog(getContentPanel(), e.getMessage(), getTitle());
      return;
    }
    super.doOKAction();
  }
}
