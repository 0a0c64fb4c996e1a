// Stand-in for the host platform's IconUtil: icon helpers (scaling).
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

public final class IconUtil {
  private IconUtil() {
  }

  /** The part of the icon inside the rectangle. */
  public static @NotNull Icon cropIcon(@NotNull Icon icon, @NotNull java.awt.Rectangle area) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g.create(x, y, area.width, area.height);
        icon.paintIcon(c, g2, -area.x, -area.y);
        g2.dispose();
      }

      @Override
      public int getIconWidth() {
        return area.width;
      }

      @Override
      public int getIconHeight() {
        return area.height;
      }
    };
  }

  /** The icon drawn at {@code scale} times its size. */
  public static @NotNull Icon scale(@NotNull Icon icon, @Nullable Component ancestor, float scale) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.translate(x, y);
        g2.scale(scale, scale);
        icon.paintIcon(c, g2, 0, 0);
        g2.dispose();
      }

      @Override
      public int getIconWidth() {
        return Math.round(icon.getIconWidth() * scale);
      }

      @Override
      public int getIconHeight() {
        return Math.round(icon.getIconHeight() * scale);
      }
    };
  }

  /** The icon drawn at the given size. */
  public static @NotNull Icon toSize(@NotNull Icon icon, int width, int height) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.translate(x, y);
        g2.scale((double)width / icon.getIconWidth(), (double)height / icon.getIconHeight());
        icon.paintIcon(c, g2, 0, 0);
        g2.dispose();
      }

      @Override
      public int getIconWidth() {
        return width;
      }

      @Override
      public int getIconHeight() {
        return height;
      }
    };
  }

  /** The icon scaled so that its height matches the font size (icons are drawn for a 13 pt font). */
  public static @NotNull Icon scaleByFont(@NotNull Icon icon, @Nullable Component ancestor, float fontSize) {
    return scale(icon, ancestor, fontSize / 13f);
  }

  public static @NotNull Icon scaleByFont(@NotNull Icon icon, @Nullable Component ancestor, int fontSize) {
    return scaleByFont(icon, ancestor, (float)fontSize);
  }
}
