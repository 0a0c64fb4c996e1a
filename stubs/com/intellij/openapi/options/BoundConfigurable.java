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
  private com.intellij.openapi.Disposable myDisposable;

  protected BoundConfigurable(@NotNull String displayName, @Nullable String helpTopic) {
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  protected BoundConfigurable(@NotNull String displayName) {
    this(displayName, null);
  }

  public abstract @NotNull DialogPanel createPanel();

  /** Lives while the page's component does: made with it, disposed when its UI resources are dropped. */
  protected @Nullable com.intellij.openapi.Disposable getDisposable() {
    return myDisposable;
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public @Nullable String getHelpTopic() {
    return myHelpTopic;
  }

  /** The component that gets the focus when the page shows; none by default. */
  public @Nullable JComponent getPreferredFocusedComponent() {
    return null;
  }

  public @NotNull JComponent createComponent() {
    if (myPanel == null) {
      myDisposable = com.intellij.openapi.util.Disposer.newDisposable();
      myPanel = createPanel();
    }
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
    if (myDisposable != null) com.intellij.openapi.util.Disposer.dispose(myDisposable);
    myDisposable = null;
    myPanel = null;
  }
}
