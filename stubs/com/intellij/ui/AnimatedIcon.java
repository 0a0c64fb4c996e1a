// Stand-in for the host platform's AnimatedIcon: a busy indicator (a blank icon here: nothing is animated).
package com.intellij.ui;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Shows only the first icon and ignores the delay, where the platform's icon cycles through its
 * frames; with no icons it is a blank 16×16 icon.
 */
public class AnimatedIcon implements Icon {
  public static final String ANIMATION_IN_RENDERER_ALLOWED = "ANIMATION_IN_RENDERER_ALLOWED";

  private final Icon myIcon;

  public AnimatedIcon(int delay, Icon... icons) {
    myIcon = icons.length > 0 ? icons[0] : IconLoader.blank(16, 16);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    myIcon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return myIcon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return myIcon.getIconHeight();
  }

  public static final class Default extends AnimatedIcon {
    public static final AnimatedIcon INSTANCE = new Default();

    public Default() {
      super(0);
    }
  }
}
