// Stand-in for the host platform's RowIcon: icons painted side by side.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public class RowIcon implements com.intellij.ui.icons.RowIcon {
  private final Icon[] myIcons;

  public RowIcon(Icon... icons) {
    myIcons = icons.clone();
  }

  @Override
  public List<Icon> getAllIcons() {
    return Arrays.asList(myIcons);
  }

  @Override
  public int getIconCount() {
    return myIcons.length;
  }

  @Override
  public Icon getIcon(int index) {
    return myIcons[index];
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (Icon icon : myIcons) {
      if (icon == null) continue;
      icon.paintIcon(c, g, x, y);
      x += icon.getIconWidth();
    }
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    for (Icon icon : myIcons) if (icon != null) width += icon.getIconWidth();
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (Icon icon : myIcons) if (icon != null) height = Math.max(height, icon.getIconHeight());
    return height;
  }
}
