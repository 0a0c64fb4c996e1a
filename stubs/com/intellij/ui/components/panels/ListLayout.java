// Stand-in for the host platform's ListLayout: lays the children out in one row or one column, each at its preferred size
// (in a column each child takes the full width).
package com.intellij.ui.components.panels;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class ListLayout implements LayoutManager {
  private final boolean myVertical;
  private final int myGap;

  private ListLayout(boolean vertical, int gap) {
    myVertical = vertical;
    myGap = gap;
  }

  public static @NotNull ListLayout vertical() {
    return vertical(0);
  }

  public static @NotNull ListLayout vertical(int gap) {
    return new ListLayout(true, gap);
  }

  public static @NotNull ListLayout horizontal() {
    return horizontal(0);
  }

  public static @NotNull ListLayout horizontal(int gap) {
    return new ListLayout(false, gap);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    int main = 0;
    int cross = 0;
    int count = 0;
    for (Component child : parent.getComponents()) {
      if (!child.isVisible()) continue;
      Dimension size = child.getPreferredSize();
      main += myVertical ? size.height : size.width;
      cross = Math.max(cross, myVertical ? size.width : size.height);
      count++;
    }
    main += Math.max(0, count - 1) * myGap;
    Insets insets = parent.getInsets();
    return myVertical ? new Dimension(cross + insets.left + insets.right, main + insets.top + insets.bottom)
                      : new Dimension(main + insets.left + insets.right, cross + insets.top + insets.bottom);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int position = myVertical ? insets.top : insets.left;
    for (Component child : parent.getComponents()) {
      if (!child.isVisible()) continue;
      Dimension size = child.getPreferredSize();
      if (myVertical) {
        child.setBounds(insets.left, position, parent.getWidth() - insets.left - insets.right, size.height);
        position += size.height + myGap;
      }
      else {
        child.setBounds(position, insets.top, size.width, size.height);
        position += size.width + myGap;
      }
    }
  }
}
