// Stand-in for the host platform's ColorUtil: colour helpers.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
  private ColorUtil() {
  }

  /**
   * The colour as six hex digits, without a leading '#'.
   */
  public static String toHex(Color color) {
    return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  /**
   * The colour as '#' and six hex digits.
   */
  public static String toHtmlColor(Color color) {
    return "#" + toHex(color);
  }

  public static double getLuminance(Color color) {
    return (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255;
  }

  public static boolean isDark(Color color) {
    return getLuminance(color) < 0.5;
  }

  public static boolean areContrasting(Color color1, Color color2) {
    return Math.abs(getLuminance(color1) - getLuminance(color2)) >= 0.45;
  }

  /** The colour with its brightness multiplied by the factor (times over), kept within 0..1. */
  public static Color hackBrightness(Color color, int times, float factor) {
    float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
    float brightness = hsb[2];
    for (int i = 0; i < times; i++) {
      brightness = Math.max(0, Math.min(1, brightness * factor));
    }
    return Color.getHSBColor(hsb[0], hsb[1], brightness);
  }
}
