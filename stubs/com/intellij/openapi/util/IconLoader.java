// Stand-in for the host platform's IconLoader: no image files are loaded; every icon is a blank 16x16 icon.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Disabled and transparent variants return the given icon unchanged, and findIcon never gives
 * null, unlike the platform.
 */
public final class IconLoader {
  private IconLoader() {
  }

  public static @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) {
    return blank(16, 16);
  }

  public static @NotNull Icon getIcon(@NotNull String path, @NotNull ClassLoader classLoader) {
    return blank(16, 16);
  }

  public static Icon findIcon(@NotNull String path, @NotNull Class<?> aClass) {
    return blank(16, 16);
  }

  public static @NotNull Icon getDisabledIcon(@NotNull Icon icon) {
    return icon;
  }

  public static @NotNull Icon getTransparentIcon(@NotNull Icon icon) {
    return icon;
  }

  public static @NotNull Icon getTransparentIcon(@NotNull Icon icon, float alpha) {
    return icon;
  }

  public static @NotNull Icon blank(int width, int height) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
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
}
