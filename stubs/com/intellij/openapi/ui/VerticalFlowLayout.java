// Stand-in for the host platform's VerticalFlowLayout: lays out components one under another.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
  private final int myHGap;
  private final int myVGap;
  private final boolean myFillHorizontally;

  public VerticalFlowLayout() {
    this(0, 0, 5, true, false);
  }

  /**
   * The align and fillVertically arguments are ignored in this stub, while the platform's layout
   * uses them for vertical alignment and vertical filling.
   */
  public VerticalFlowLayout(int align, int hGap, int vGap, boolean fillHorizontally, boolean fillVertically) {
    myHGap = hGap;
    myVGap = vGap;
    myFillHorizontally = fillHorizontally;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension size = c.getPreferredSize();
      width = Math.max(width, size.width);
      height += size.height + myVGap;
    }
    return new Dimension(width + insets.left + insets.right + 2 * myHGap, height + insets.top + insets.bottom);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int y = insets.top;
    int width = parent.getWidth() - insets.left - insets.right - 2 * myHGap;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension size = c.getPreferredSize();
      c.setBounds(insets.left + myHGap, y, myFillHorizontally ? width : size.width, size.height);
      y += size.height + myVGap;
    }
  }
}
