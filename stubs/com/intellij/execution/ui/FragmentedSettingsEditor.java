// Stand-in for the host platform's FragmentedSettingsEditor: a settings editor made of fragments, shown one under another; reset
// and apply go through every fragment.
package com.intellij.execution.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FragmentedSettingsEditor<Settings> extends SettingsEditor<Settings> {
  private final Settings mySettings;
  private List<SettingsEditorFragment<Settings, ?>> myFragments;

  protected FragmentedSettingsEditor(Settings settings) {
    mySettings = settings;
  }

  protected abstract Collection<SettingsEditorFragment<Settings, ?>> createFragments();

  public @NotNull List<SettingsEditorFragment<Settings, ?>> getFragments() {
    if (myFragments == null) myFragments = new ArrayList<>(createFragments());
    return myFragments;
  }

  @Override
  protected void resetEditorFrom(@NotNull Settings settings) {
    for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) fragment.resetFrom(settings);
  }

  @Override
  protected void applyEditorTo(@NotNull Settings settings) throws ConfigurationException {
    for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) fragment.applyTo(settings);
  }

  @Override
  protected @NotNull JComponent createEditor() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Every fragment is laid out here; the platform editor shows only the selected fragments and
    // offers the rest in a menu of options.
    for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) panel.add(fragment.getComponent());
    return panel;
  }
}
