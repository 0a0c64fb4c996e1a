// Stand-in for the host platform's ActiveIcon: an icon with an active and an inactive look.
package com.intellij.openapi.ui.popup;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Paints and measures as the regular icon while active, the default, else as the inactive one.
 */
public class ActiveIcon implements Icon {
  private final Icon myRegular;
  private final Icon myInactive;
  private boolean myActive = true;

  public ActiveIcon(Icon regular, Icon inactive) {
    myRegular = regular;
    myInactive = inactive;
  }

  public void setActive(boolean active) {
    myActive = active;
  }

  private Icon current() {
    return myActive ? myRegular : myInactive;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    current().paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return current().getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return current().getIconHeight();
  }
}
