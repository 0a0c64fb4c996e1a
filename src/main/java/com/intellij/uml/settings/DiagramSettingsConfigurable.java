/*
 * The diagram settings page. It builds a DiagramSettingsForm over the application diagram
 * configuration, fills the form from that configuration, and forwards isModified, apply and reset
 * to it. The form exists only between createComponent and disposeUIResources. Outside that span,
 * isModified is false and apply and reset do nothing.
 */
package com.intellij.uml.settings;

import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.openapi.options.Configurable;
import com.intellij.uml.utils.DiagramBundle;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * The diagram settings page: shows the {@link DiagramSettingsForm} over the application's diagram configuration.
 */
public final class DiagramSettingsConfigurable implements Configurable {
  private @Nullable DiagramSettingsForm myForm;

  @Override
  public @Nls String getDisplayName() {
    return DiagramBundle.message("diagram.settings.display.name");
  }

  @Override
  public @Nullable JComponent createComponent() {
    myForm = new DiagramSettingsForm(DiagramConfiguration.getInstance());
    myForm.reset();
    return myForm.getJComponent();
  }

  @Override
  public boolean isModified() {
    return myForm != null && myForm.changed();
  }

  @Override
  public void apply() {
    if (myForm != null) myForm.apply();
  }

  @Override
  public void reset() {
    if (myForm != null) myForm.reset();
  }

  @Override
  public void disposeUIResources() {
    // Dropping the form means the next createComponent starts again from the configuration's
    // current values.
    myForm = null;
  }
}
