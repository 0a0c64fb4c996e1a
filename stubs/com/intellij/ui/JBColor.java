// Stand-in for the host platform's JBColor: a Color with a light and a dark variant (the light one is used here).
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor RED = new JBColor(Color.red, new Color(255, 100, 100));
  public static final JBColor red = RED;
  public static final JBColor WHITE = new JBColor(Color.white, new Color(0x3c3f41));
  public static final JBColor BLACK = new JBColor(Color.black, new Color(0xbbbbbb));
  public static final JBColor black = BLACK;
  public static final JBColor GRAY = new JBColor(Color.gray, new Color(0x606060));
  public static final JBColor gray = GRAY;
  public static final JBColor GREEN = new JBColor(Color.green, new Color(98, 150, 85));

  public JBColor(int rgb, int darkRGB) {
    this(new Color(rgb), new Color(darkRGB));
  }

  public JBColor(@NotNull Color regular, @NotNull Color dark) {
    super(regular.getRGB(), regular.getAlpha() != 255);
  }

  /**
   * propertyName is ignored in this stub, so the default is always returned; the platform's
   * namedColor takes the colour under that key from the current look and feel when it has one.
   */
  public static @NotNull JBColor namedColor(@NotNull String propertyName, int defaultValueRGB) {
    return new JBColor(defaultValueRGB, defaultValueRGB);
  }

  public static @NotNull JBColor namedColor(@NotNull String propertyName, int defaultValueRGB, int darkValueRGB) {
    return new JBColor(defaultValueRGB, darkValueRGB);
  }

  public static @NotNull JBColor namedColor(@NotNull String propertyName, @NotNull Color defaultColor) {
    return defaultColor instanceof JBColor ? (JBColor)defaultColor : new JBColor(defaultColor, defaultColor);
  }

  public static @NotNull JBColor namedColor(@NotNull String propertyName) {
    return namedColor(propertyName, 0xffffff);
  }

  public static boolean isBright() {
    return true;
  }

  public static @NotNull Color background() {
    return new JBColor(Color.white, new Color(0x3c3f41));
  }

  public static @NotNull Color border() {
    return GRAY;
  }

  public static @NotNull Color panelBackground() {
    return new JBColor(0xf2f2f2, 0x3c3f41);
  }

  public static final Color PanelBackground = panelBackground();
}
