// Stand-in for the GUI form runtime's GridConstraints: the cell, span, alignment and size policy of a component in a form grid.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

public class GridConstraints {
  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_NORTH = 1;
  public static final int ANCHOR_SOUTH = 2;
  public static final int ANCHOR_EAST = 4;
  public static final int ANCHOR_WEST = 8;

  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = 3;

  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  /**
   * These fields are final here, whereas the form runtime's class lets them be changed through
   * setters.
   */
  private final int myRow;
  private final int myColumn;
  private final int myRowSpan;
  private final int myColSpan;
  private final int myAnchor;
  private final int myFill;
  private final int myHSizePolicy;
  private final int myVSizePolicy;
  private final Dimension myPreferredSize;

  /**
   * The minimum and maximum sizes are dropped here, whereas the form runtime's class keeps all
   * three sizes.
   */
  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    myRow = row;
    myColumn = column;
    myRowSpan = rowSpan;
    myColSpan = colSpan;
    myAnchor = anchor;
    myFill = fill;
    myHSizePolicy = hSizePolicy;
    myVSizePolicy = vSizePolicy;
    myPreferredSize = preferredSize;
  }

  public int getRow() {
    return myRow;
  }

  public int getColumn() {
    return myColumn;
  }

  public int getRowSpan() {
    return myRowSpan;
  }

  public int getColSpan() {
    return myColSpan;
  }

  public int getAnchor() {
    return myAnchor;
  }

  public int getFill() {
    return myFill;
  }

  public int getHSizePolicy() {
    return myHSizePolicy;
  }

  public int getVSizePolicy() {
    return myVSizePolicy;
  }

  public Dimension getPreferredSize() {
    return myPreferredSize;
  }
}
