// Stand-in for the host platform's ScrollablePanel: a panel that tracks the viewport width inside a scroll pane.
package com.intellij.openapi.roots.ui.componentsList.components;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * Tracks the viewport's width; scrolls 10 pixels per unit and one visible height per block.
 */
public class ScrollablePanel extends JPanel implements Scrollable {
  public ScrollablePanel(LayoutManager layout) {
    super(layout);
  }

  public ScrollablePanel() {
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  @Override
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return 10;
  }

  @Override
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    return Math.max(visibleRect.height, 10);
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }
}
