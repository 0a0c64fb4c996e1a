// Stand-in for the host platform's CellRendererPanel: a panel used as a renderer component.
package com.intellij.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class CellRendererPanel extends JPanel {
  private java.awt.Color myForcedBackground;

  public CellRendererPanel() {
    super(null);
  }

  public CellRendererPanel(LayoutManager layout) {
    super(layout);
  }

  /**
   * Paints this background colour even when the panel is not opaque; null paints none.
   */
  public void setForcedBackground(java.awt.Color background) {
    myForcedBackground = background;
    repaint();
  }

  public void forceInvalidate() {
    invalidate();
    for (java.awt.Component child : getComponents()) child.invalidate();
  }

  @Override
  protected void paintComponent(java.awt.Graphics g) {
    if (myForcedBackground != null) {
      g.setColor(myForcedBackground);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    else {
      super.paintComponent(g);
    }
  }
}
