// Stand-in for the host platform's ColorIconCache: square icons filled with a colour, made once for each colour and size.
package com.intellij.xml.util;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ColorIconCache {
  private static final ColorIconCache INSTANCE = new ColorIconCache();
  private final Map<Color, Map<Integer, Icon>> myCache = new ConcurrentHashMap<>();

  public static @NotNull ColorIconCache getIconCache() {
    return INSTANCE;
  }

  public @NotNull Icon getIcon(@NotNull Color color, int size) {
    return myCache.computeIfAbsent(color, c -> new ConcurrentHashMap<>()).computeIfAbsent(size, s -> new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, s, s);
      }

      @Override
      public int getIconWidth() {
        return s;
      }

      @Override
      public int getIconHeight() {
        return s;
      }
    });
  }
}
