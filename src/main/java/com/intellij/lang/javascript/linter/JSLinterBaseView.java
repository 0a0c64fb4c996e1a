package com.intellij.lang.javascript.linter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * A linter's settings panel: shows a state in its fields and reads one back from them.
 */
public abstract class JSLinterBaseView<T extends JSLinterState> extends JSLinterView {
  private final boolean myFullModeDialog;
  private JComponent myComponent;

  protected JSLinterBaseView(boolean fullModeDialog) {
    myFullModeDialog = fullModeDialog;
  }

  protected abstract @NotNull Component createCenterComponent();

  protected abstract @NotNull T getState();

  protected abstract void setState(@NotNull T state);

  /**
   * Whether the panel is shown in the full settings dialog rather than in a small one of its own.
   */
  public boolean isFullModeDialog() {
    return myFullModeDialog;
  }

  /**
   * The panel, made on first request.
   */
  @Override
  public @NotNull JComponent getComponent() {
    if (myComponent == null) {
      myComponent = new JPanel(new BorderLayout());
      myComponent.add(createCenterComponent(), BorderLayout.CENTER);
    }
    return myComponent;
  }
}
