// Stand-in for the host platform's JBUI: sizes, insets and borders scaled for the screen; no scaling here.
package com.intellij.util.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class JBUI {
  private JBUI() {
  }

  public static int scale(int size) {
    return size;
  }

  public static float scale(float size) {
    return size;
  }

  public static JBInsets insets(int all) {
    return new JBInsets(all, all, all, all);
  }

  public static JBInsets insets(int topBottom, int leftRight) {
    return new JBInsets(topBottom, leftRight, topBottom, leftRight);
  }

  public static JBInsets insets(int top, int left, int bottom, int right) {
    return new JBInsets(top, left, bottom, right);
  }

  public static final class Borders {
    private Borders() {
    }

    public static Border empty() {
      return BorderFactory.createEmptyBorder();
    }

    public static Border emptyTop(int offset) {
      return empty(offset, 0, 0, 0);
    }

    public static Border empty(int offsets) {
      return BorderFactory.createEmptyBorder(offsets, offsets, offsets, offsets);
    }

    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border customLine(Color color, int thickness) {
      return BorderFactory.createLineBorder(color, thickness);
    }

    public static Border customLine(Color color) {
      return BorderFactory.createLineBorder(color);
    }
  }

  /** The colours of the current look and feel. */
  public static final class CurrentTheme {
    public static final class CustomFrameDecorations {
      public static @org.jetbrains.annotations.NotNull Color separatorForeground() {
        Color color = javax.swing.UIManager.getColor("Separator.foreground");
        return color != null ? color : Color.GRAY;
      }
    }
  }
}
