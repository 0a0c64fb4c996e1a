// Stand-in for the host platform's EmptyIcon: an icon of a size that paints nothing.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class EmptyIcon implements Icon {
  public static final Icon ICON_16 = create(16);
  public static final Icon ICON_13 = create(13);

  private final int myWidth;
  private final int myHeight;

  private EmptyIcon(int width, int height) {
    myWidth = width;
    myHeight = height;
  }

  /**
   * Sizes stay in plain pixels in this stub, unlike the platform's EmptyIcon, which scales them
   * with the IDE's UI scale.
   */
  public static @NotNull EmptyIcon create(int size) {
    return new EmptyIcon(size, size);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  @Override
  public int getIconWidth() {
    return myWidth;
  }

  @Override
  public int getIconHeight() {
    return myHeight;
  }
}
