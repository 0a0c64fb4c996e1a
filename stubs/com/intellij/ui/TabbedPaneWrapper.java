// Stand-in for the host platform's TabbedPaneWrapper: the panel that wraps each tab's component.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class TabbedPaneWrapper {
  public static final class TabWrapper extends JPanel {
    public TabWrapper(@NotNull JComponent component) {
      super(new BorderLayout());
      add(component, BorderLayout.CENTER);
    }

    public void withoutBorder() {
      setBorder(BorderFactory.createEmptyBorder());
    }
  }
}
