// Stand-in for the CSS plug-in's CssPsiColorUtil: reads the colour that the arguments of an rgb()/rgba() function give.
package com.intellij.psi.css.impl.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public final class CssPsiColorUtil {
  private CssPsiColorUtil() {
  }

  /**
   * The colour of "r g b", "r, g, b" or either with an alpha after "/" or a fourth comma; channels are numbers or percentages,
   * the alpha a fraction or a percentage. Null when the text is no such colour.
   */
  public static @Nullable Color getColorInRGBsFunctions(@NotNull String text) {
    String[] parts = text.trim().split("\\s*[,/]\\s*|\\s+");
    if (parts.length != 3 && parts.length != 4) return null;
    try {
      int[] rgb = new int[3];
      for (int i = 0; i < 3; i++) {
        float value = parts[i].endsWith("%") ? Float.parseFloat(parts[i].substring(0, parts[i].length() - 1)) * 2.55f : Float.parseFloat(parts[i]);
        rgb[i] = Math.round(Math.max(0, Math.min(255, value)));
      }
      float alpha = 1;
      if (parts.length == 4) {
        alpha = parts[3].endsWith("%") ? Float.parseFloat(parts[3].substring(0, parts[3].length() - 1)) / 100 : Float.parseFloat(parts[3]);
      }
      return new Color(rgb[0], rgb[1], rgb[2], Math.round(Math.max(0, Math.min(1, alpha)) * 255));
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
}
