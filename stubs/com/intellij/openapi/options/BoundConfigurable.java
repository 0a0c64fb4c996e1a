// Stand-in for the host platform's BoundConfigurable: a settings page whose UI DSL panel applies to and resets from bound properties.
package com.intellij.openapi.options;

import com.intellij.openapi.ui.DialogPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public abstract class BoundConfigurable implements Configurable {
  private final String myDisplayName;
  private final String myHelpTopic;
  private DialogPanel myPanel;

  protected BoundConfigurable(@NotNull String displayName, @Nullable String helpTopic) {
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  public abstract @NotNull DialogPanel createPanel();

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public @Nullable String getHelpTopic() {
    return myHelpTopic;
  }

  public @NotNull JComponent createComponent() {
    if (myPanel == null) myPanel = createPanel();
    return myPanel;
  }

  public boolean isModified() {
    return myPanel != null && myPanel.isModified();
  }

  public void apply() {
    if (myPanel != null) myPanel.apply();
  }

  public void reset() {
    if (myPanel != null) myPanel.reset();
  }

  public void disposeUIResources() {
    myPanel = null;
  }
}
