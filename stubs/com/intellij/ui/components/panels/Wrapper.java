// Stand-in for the host platform's Wrapper: a panel that holds one component.
package com.intellij.ui.components.panels;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class Wrapper extends JPanel {
  public Wrapper(@NotNull JComponent wrapped) {
    super(new BorderLayout());
    add(wrapped, BorderLayout.CENTER);
  }
}
