// Stand-in for the host platform's JBComboBoxLabel: a label drawn like a closed combo box (plain Swing: a label).
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBComboBoxLabel extends JLabel {
  public JBComboBoxLabel() {
    setOpaque(true);
  }

  public void setSelectionIcon() {
  }

  public void setRegularIcon() {
  }
}
