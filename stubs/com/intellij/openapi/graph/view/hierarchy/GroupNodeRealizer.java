// Stand-in for the host graph library's GroupNodeRealizer: how a group node is drawn: its label, icons, colours and state.
package com.intellij.openapi.graph.view.hierarchy;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * The constructor's one icon starts as both open and closed icon; fill colour starts null until
 * set.
 */
public class GroupNodeRealizer {
  private final String myLabelText;
  private final Color myLineColor;
  private Color myFillColor;
  private Icon myOpenGroupIcon;
  private Icon myClosedGroupIcon;
  private final boolean myGroupClosed;

  public GroupNodeRealizer(String labelText, Color lineColor, @Nullable Icon icon, boolean groupClosed) {
    myLabelText = labelText;
    myLineColor = lineColor;
    myOpenGroupIcon = icon;
    myClosedGroupIcon = icon;
    myGroupClosed = groupClosed;
  }

  public Color getFillColor() {
    return myFillColor;
  }

  public void setFillColor(Color fillColor) {
    myFillColor = fillColor;
  }

  public Icon getOpenGroupIcon() {
    return myOpenGroupIcon;
  }

  public void setOpenGroupIcon(Icon openGroupIcon) {
    myOpenGroupIcon = openGroupIcon;
  }

  public Icon getClosedGroupIcon() {
    return myClosedGroupIcon;
  }

  public void setClosedGroupIcon(Icon closedGroupIcon) {
    myClosedGroupIcon = closedGroupIcon;
  }
}
