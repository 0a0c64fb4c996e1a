// Stand-in for the host platform's TabInfo: one tab of a tabbed pane, with its component.
package com.intellij.ui.tabs;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class TabInfo {
  private final JComponent myComponent;

  public TabInfo(@NotNull JComponent component) {
    myComponent = component;
  }

  public @NotNull JComponent getComponent() {
    return myComponent;
  }
}
