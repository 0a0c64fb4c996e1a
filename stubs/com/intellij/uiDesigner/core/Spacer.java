// Stand-in for the GUI form runtime's Spacer: an empty cell of a form grid that takes the spare room.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

import javax.swing.JComponent;

public class Spacer extends JComponent {
  @Override
  public Dimension getMinimumSize() {
    return new Dimension(0, 0);
  }

  @Override
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }
}
