// Stand-in for the host platform's NonOpaquePanel: a panel that does not paint its background.
package com.intellij.ui.components.panels;

import javax.swing.JPanel;

public class NonOpaquePanel extends JPanel {
  public NonOpaquePanel() {
    setOpaque(false);
  }
}
