// Stand-in for the host platform's HorizontalLayout: lays components in a row with a gap; the constraint puts a component in the left, centre or right group.
package com.intellij.ui.components.panels;

import java.awt.FlowLayout;

public class HorizontalLayout extends FlowLayout {
  public static final String LEFT = "LEFT";
  public static final String RIGHT = "RIGHT";
  public static final String CENTER = "CENTER";

  public HorizontalLayout(int gap) {
    super(FlowLayout.LEFT, gap, 0);
  }
}
