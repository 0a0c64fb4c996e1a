// Stand-in for the host platform's JBUI: sizes, insets and borders scaled for the screen; no scaling here.
package com.intellij.util.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class JBUI {
  private JBUI() {
  }

  /**
   * Both scale overloads return the size unchanged. The platform's JBUI.scale multiplies it by the
   * user scale factor, so on a scaled screen every size derived through these helpers comes out
   * smaller than the real one.
   */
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

  public static JBDimension emptySize() {
    return new JBDimension(0, 0);
  }

  public static JBInsets emptyInsets() {
    return insets(0);
  }

  public static JBInsets insetsTop(int top) {
    return insets(top, 0, 0, 0);
  }

  public static JBInsets insetsRight(int right) {
    return insets(0, 0, 0, right);
  }

  /**
   * The sides are kept as given, whereas the platform's JBUI.insets scales each one. So these
   * insets match the platform's only at a scale of 1.
   */
  public static JBInsets insets(int top, int left, int bottom, int right) {
    return new JBInsets(top, left, bottom, right);
  }

  /** Panels laid out with a BorderLayout. */
  public static final class Panels {
    private Panels() {
    }

    public static com.intellij.util.ui.components.@org.jetbrains.annotations.NotNull BorderLayoutPanel simplePanel() {
      return new com.intellij.util.ui.components.BorderLayoutPanel();
    }

    public static com.intellij.util.ui.components.@org.jetbrains.annotations.NotNull BorderLayoutPanel simplePanel(int hgap, int vgap) {
      return new com.intellij.util.ui.components.BorderLayoutPanel(hgap, vgap);
    }

    public static com.intellij.util.ui.components.@org.jetbrains.annotations.NotNull BorderLayoutPanel simplePanel(java.awt.Component comp) {
      return simplePanel().addToCenter(comp);
    }
  }

  public static final class Fonts {
    private Fonts() {
    }

    /** The label font. */
    public static @org.jetbrains.annotations.NotNull java.awt.Font label() {
      java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
      return font != null ? font : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
    }

    /** The label font, two sizes smaller. */
    public static @org.jetbrains.annotations.NotNull java.awt.Font smallFont() {
      java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
      if (font == null) font = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
      return font.deriveFont(font.getSize2D() - 2);
    }

    /** The font of small combo boxes on toolbars: the label font, a size smaller. */
    public static @org.jetbrains.annotations.NotNull java.awt.Font toolbarSmallComboBoxFont() {
      java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
      if (font == null) font = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
      return font.deriveFont(font.getSize2D() - 1);
    }
  }

  public static final class Borders {
    private Borders() {
    }

    public static Border empty() {
      return BorderFactory.createEmptyBorder();
    }

    public static Border emptyLeft(int offset) {
      return empty(0, offset, 0, 0);
    }

    public static Border emptyTop(int offset) {
      return empty(offset, 0, 0, 0);
    }

    public static Border emptyRight(int offset) {
      return empty(0, 0, 0, offset);
    }

    public static Border empty(int offsets) {
      return BorderFactory.createEmptyBorder(offsets, offsets, offsets, offsets);
    }

    public static JBEmptyBorder empty(int topAndBottom, int leftAndRight) {
      return new JBEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    /**
     * Border offsets are likewise left unscaled here, while the platform's Borders.empty scales
     * them.
     */
    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border customLine(Color color, int thickness) {
      return BorderFactory.createLineBorder(color, thickness);
    }

    /** A line of the given color with the given thickness on each side. */
    public static Border customLine(Color color, int top, int left, int bottom, int right) {
      return javax.swing.BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }

    public static Border customLine(Color color) {
      return BorderFactory.createLineBorder(color);
    }

    /** A one-pixel line of the given color at the bottom. */
    public static Border customLineBottom(Color color) {
      return customLine(color, 0, 0, 1, 0);
    }

    /** The borders one inside the other, the first outermost. */
    public static Border compound(Border... borders) {
      Border result = null;
      for (int i = borders.length - 1; i >= 0; i--) {
        if (borders[i] == null) continue;
        result = result == null ? borders[i] : BorderFactory.createCompoundBorder(borders[i], result);
      }
      return result == null ? empty() : result;
    }
  }

  /** The colours of the current look and feel. */
  public static final class CurrentTheme {
    public static final class ActionsList {
      /** The gap between an item's icon and its text. */
      public static int elementIconGap() {
        return 8;
      }
    }

    public static final class ToolWindow {
      public static @org.jetbrains.annotations.NotNull Color borderColor() {
        Color color = javax.swing.UIManager.getColor("ToolWindow.borderColor");
        return color != null ? color : Color.GRAY;
      }
    }

    public static final class Editor {
      public static final class Tooltip {
        public static final @org.jetbrains.annotations.NotNull Color BACKGROUND = UIUtil.getToolTipBackground();
      }
    }

    public static final class ContextHelp {
      public static final @org.jetbrains.annotations.NotNull Color FOREGROUND = Color.GRAY;
    }

    public static final class CustomFrameDecorations {
      public static @org.jetbrains.annotations.NotNull Color separatorForeground() {
        Color color = javax.swing.UIManager.getColor("Separator.foreground");
        return color != null ? color : Color.GRAY;
      }
    }
  }
}
