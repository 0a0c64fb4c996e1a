// Stand-in for the host platform's VerticalLayout: lays the components out top to bottom, each at its preferred height
// and the container's width, with a gap between them.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * This stub ignores the constraint passed to add, so every visible child stacks top to bottom at
 * full width, unlike the platform's VerticalLayout, which sorts children into top, centre and
 * bottom groups.
 */
public class VerticalLayout implements LayoutManager {
  private final int myGap;

  public VerticalLayout(int gap) {
    myGap = gap;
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
    Dimension size = new Dimension();
    int visible = 0;
    for (Component component : parent.getComponents()) {
      if (!component.isVisible()) continue;
      Dimension preferred = component.getPreferredSize();
      size.width = Math.max(size.width, preferred.width);
      size.height += preferred.height;
      visible++;
    }
    if (visible > 1) size.height += (visible - 1) * myGap;
    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;
    return size;
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right;
    int y = insets.top;
    for (Component component : parent.getComponents()) {
      if (!component.isVisible()) continue;
      int height = component.getPreferredSize().height;
      component.setBounds(insets.left, y, width, height);
      y += height + myGap;
    }
  }
}
