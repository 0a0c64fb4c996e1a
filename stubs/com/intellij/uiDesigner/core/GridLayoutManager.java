// Stand-in for the GUI form runtime's GridLayoutManager: lays out a form grid; the cells are handed on to the GridBagLayout of Swing.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class GridLayoutManager implements LayoutManager2 {
  private final GridBagLayout myLayout = new GridBagLayout();
  private final int myRowCount;
  private final int myColumnCount;
  private final Insets myMargin;
  private final int myHGap;
  private final int myVGap;

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
    myRowCount = rowCount;
    myColumnCount = columnCount;
    myMargin = margin;
    myHGap = Math.max(hGap, 0);
    myVGap = Math.max(vGap, 0);
  }

  public int getRowCount() {
    return myRowCount;
  }

  public int getColumnCount() {
    return myColumnCount;
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    GridConstraints grid = (GridConstraints)constraints;
    GridBagConstraints bag = new GridBagConstraints();
    bag.gridx = grid.getColumn();
    bag.gridy = grid.getRow();
    bag.gridwidth = grid.getColSpan();
    bag.gridheight = grid.getRowSpan();
    bag.weightx = (grid.getHSizePolicy() & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    bag.weighty = (grid.getVSizePolicy() & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    bag.fill = switch (grid.getFill()) {
      case GridConstraints.FILL_HORIZONTAL -> GridBagConstraints.HORIZONTAL;
      case GridConstraints.FILL_VERTICAL -> GridBagConstraints.VERTICAL;
      case GridConstraints.FILL_BOTH -> GridBagConstraints.BOTH;
      default -> GridBagConstraints.NONE;
    };
    bag.anchor = switch (grid.getAnchor()) {
      case GridConstraints.ANCHOR_WEST -> GridBagConstraints.WEST;
      case GridConstraints.ANCHOR_EAST -> GridBagConstraints.EAST;
      case GridConstraints.ANCHOR_NORTH -> GridBagConstraints.NORTH;
      case GridConstraints.ANCHOR_SOUTH -> GridBagConstraints.SOUTH;
      default -> GridBagConstraints.CENTER;
    };
    // Only the top and left margins are applied, to first-row and first-column cells; the bottom
    // and right margins are never used.
    bag.insets = new Insets(bag.gridy == 0 ? myMargin.top : myVGap, bag.gridx == 0 ? myMargin.left : myHGap, 0, 0);
    if (grid.getPreferredSize() != null && grid.getPreferredSize().width > 0) {
      // A preferred width becomes padding added to the component's own width, not the cell's
      // preferred width as in the form runtime.
      bag.ipadx = grid.getPreferredSize().width;
    }
    myLayout.addLayoutComponent(comp, bag);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    myLayout.removeLayoutComponent(comp);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return myLayout.preferredLayoutSize(parent);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return myLayout.minimumLayoutSize(parent);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return myLayout.maximumLayoutSize(target);
  }

  @Override
  public void layoutContainer(Container parent) {
    myLayout.layoutContainer(parent);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return myLayout.getLayoutAlignmentX(target);
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return myLayout.getLayoutAlignmentY(target);
  }

  @Override
  public void invalidateLayout(Container target) {
    myLayout.invalidateLayout(target);
  }
}
