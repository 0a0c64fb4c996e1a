/*
 * Keeps fixed palettes of theme-aware colors, grouped by hue in an enum, and builds generators
 * that hand them out in turn. createGenerator picks enum groups with a caller's selector. It keeps
 * either only the groups whose constant name starts with "light" or only the others, optionally
 * maps every color through a transformer, then pools the colors into one list and shuffles it. The
 * returned generator owns that list and a cursor, and each getColor call moves the cursor one
 * step, wrapping at the end.
 */
package com.intellij.lang.javascript.modules.diagram;

import com.intellij.openapi.util.Condition;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Convertor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Rainbow {
  /**
   * Each JBColor takes the color for the light theme first and the dark theme second; in most
   * entries both are equal, so the color does not change with the theme.
   */
  public static final JBColor[] BLUE = new JBColor[] {new JBColor(new Color(0x4169E1), new Color(0x4169E1)),
                                                     new JBColor(new Color(0x1C86EE), new Color(0x1C86EE)),
                                                     new JBColor(new Color(0x4682B4), new Color(0x4682B4)),
                                                     new JBColor(new Color(0x63B8FF), new Color(0x63B8FF)),
                                                     new JBColor(new Color(0xBFFF), new Color(0xBFFF)),
                                                     new JBColor(new Color(0x33A1C9), new Color(0x33A1C9)),
                                                     new JBColor(new Color(0xF5FF), new Color(0xF5FF)),
                                                     new JBColor(new Color(0xCDCD), new Color(0xCDCD)),
                                                     new JBColor(new Color(0x3A89E), new Color(0x3A89E))};
  public static final JBColor[] LIGHT_BLUE =
    new JBColor[] {new JBColor(new Color(0xBFEFFF), new Color(0xBFEFFF)),
                   new JBColor(new Color(0xBBFFFF), new Color(0xBBFFFF)),
                   new JBColor(new Color(0xD0F3FF), new Color(0xD0F3FF)),
                   new JBColor(new Color(0xE0F8F8), new Color(0xE0F8F8)),
                   new JBColor(new Color(0xD7FFF5), new Color(0xD7FFF5))};
  public static final JBColor[] GRAY =
    new JBColor[] {new JBColor(Gray._100, Gray._100),
                   new JBColor(Gray._90, Gray._90),
                   new JBColor(Gray._80, Gray._80),
                   new JBColor(Gray._70, Gray._70),
                   new JBColor(Gray._60, Gray._60),
                   new JBColor(Gray._50, Gray._50),
                   new JBColor(Gray._40, Gray._40)};
  public static final JBColor[] GRAY_FOR_DARCULA_BG =
    new JBColor[] {new JBColor(new Color(0x3F565C), new Color(0x3F565C)),
                   new JBColor(new Color(0x35484D), new Color(0x35484D)),
                   new JBColor(new Color(0x2C3C40), new Color(0x2C3C40))};
  public static final JBColor[] LIGHT_GRAY =
    new JBColor[] {new JBColor(Gray._250, Gray._250),
                   new JBColor(Gray._240, Gray._240), new JBColor(Gray._230, Gray._230),
                   new JBColor(Gray._220, Gray._220), new JBColor(Gray._210, Gray._210), new JBColor(Gray._200, Gray._200)};
  /**
   * Only the first entry has a separate dark-theme value.
   */
  public static final JBColor[] RED = new JBColor[]{new JBColor(new Color(0xCD8C95), new Color(0xB4757E)),
    new JBColor(new Color(0xEE6AA7), new Color(0xEE6AA7)),
    new JBColor(new Color(0xCD6090), new Color(0xCD6090)),
    new JBColor(new Color(0xCD3278), new Color(0xCD3278)),
    new JBColor(new Color(0xFF3030), new Color(0xFF3030)),
    new JBColor(new Color(0xFF6A6A), new Color(0xFF6A6A)),
    new JBColor(new Color(0xB22222), new Color(0xB22222)),
    new JBColor(new Color(0xCD0000), new Color(0xCD0000))};
  public static final JBColor[] LIGHT_RED = new JBColor[] {new JBColor(new Color(0xFFD9E0), new Color(0xFFD9E0)),
                                                           new JBColor(new Color(0xFFD9F1), new Color(0xFFD9F1)),
                                                           new JBColor(new Color(0xFFEBE6), new Color(0xFFEBE6)),
                                                           new JBColor(new Color(0xFED5D4), new Color(0xFED5D4)),
                                                           new JBColor(new Color(0xFFAEB9), new Color(0xFFAEB9)),
                                                           new JBColor(new Color(0xFFB5C5), new Color(0xFFB5C5))};
  /**
   * The first two entries use separate dark-theme values; the last two are equal in both themes.
   */
  public static final JBColor[] VIOLET = new JBColor[] {new JBColor(new Color(0xFF83FA), new Color(0xEE77E9)),
                                                        new JBColor(new Color(0xE066FF), new Color(0xCF62EE)),
                                                        new JBColor(new Color(0xBF3EFF), new Color(0xBF3EFF)),
                                                        new JBColor(new Color(0x912CEE), new Color(0x912CEE))};
  public static final JBColor[] LIGHT_VIOLET =
    new JBColor[] {new JBColor(new Color(0xFFE2F7), new Color(0xFFE2F7)),
                   new JBColor(new Color(0xEBE5FF), new Color(0xEBE5FF)),
                   new JBColor(new Color(0xFFD6F1), new Color(0xFFD6F1)),
                   new JBColor(new Color(0xD2D1EE), new Color(0xD2D1EE)),
                   new JBColor(new Color(0xEECEE6), new Color(0xEECEE6))};
  public static final JBColor[] GREEN = new JBColor[]{new JBColor(new Color(0xFA9A), new Color(0xFA9A)),
    new JBColor(new Color(0x8B45), new Color(0x8B45)),
    new JBColor(new Color(0xC957), new Color(0xC957)),
    new JBColor(new Color(0x7CCD7C), new Color(0x7CCD7C)),
    new JBColor(new Color(0x7CFC00), new Color(0x7CFC00)),
    new JBColor(new Color(0xCAFF70), new Color(0xCAFF70)),
    new JBColor(new Color(0xADFF2F), new Color(0xADFF2F)),
    new JBColor(new Color(0x9ACD32), new Color(0x9ACD32)),
    new JBColor(new Color(0x8B8B00), new Color(0x8B8B00))};
  public static final JBColor[] LIGHT_GREEN =
    new JBColor[] {new JBColor(new Color(0xDEFFC0), new Color(0xDEFFC0)),
                   new JBColor(new Color(0xCAFF70), new Color(0xCAFF70)),
                   new JBColor(new Color(0xBAFAD1), new Color(0xBAFAD1)),
                   new JBColor(new Color(0xA6F9BD), new Color(0xA6F9BD)),
                   new JBColor(new Color(0xBDCD93), new Color(0xBDCD93)),
                   new JBColor(new Color(0xCEE0CC), new Color(0xCEE0CC))};
  public static final JBColor[] YELLOW =
    new JBColor[] {new JBColor(new Color(0xffff00), new Color(0xffff00)),
                   new JBColor(new Color(0xEEEE00), new Color(0xEEEE00)),
                   new JBColor(new Color(0xFFEC8B), new Color(0xFFEC8B)),
                   new JBColor(new Color(0xEEDC82), new Color(0xEEDC82)),
                   new JBColor(new Color(0xFFD700), new Color(0xFFD700)),
                   new JBColor(new Color(0xEEC900), new Color(0xEEC900))};
  public static final JBColor[] LIGHT_YELLOW =
    new JBColor[] {new JBColor(new Color(0xFBFFD5), new Color(0xFBFFD5)),
                   new JBColor(new Color(0xFFF68F), new Color(0xFFF68F)),
                   new JBColor(new Color(0xE6EEAE), new Color(0xE6EEAE)),
                   new JBColor(new Color(0xFFEBC3), new Color(0xFFEBC3)),
                   new JBColor(new Color(0xFFFFAA), new Color(0xFFFFAA))};

  public static final JBColor[] BROWN = new JBColor[]{new JBColor(new Color(0xCDBE70), new Color(0xCDBE70)),
    new JBColor(new Color(0xE3CF57), new Color(0xE3CF57)),
    new JBColor(new Color(0xCDAD00), new Color(0xCDAD00)),
    new JBColor(new Color(0x8B7500), new Color(0x8B7500)),
    new JBColor(new Color(0xCD9B1D), new Color(0xCD9B1D)),
    new JBColor(new Color(0x8B6914), new Color(0x8B6914)),
    new JBColor(new Color(0xB8860B), new Color(0xB8860B))};
  public static final JBColor[] LIGHT_BROWN =
    new JBColor[] {new JBColor(new Color(0xE3CF57), new Color(0xE3CF57)),
                   new JBColor(new Color(0xDFC898), new Color(0xDFC898)),
                   new JBColor(new Color(0xB8AD66), new Color(0xB8AD66))};
  public static final JBColor[] ORANGE = new JBColor[]{new JBColor(new Color(0xFFA500), new Color(0xFFA500)),
    new JBColor(new Color(0xEEB422), new Color(0xEEB422)),
    new JBColor(new Color(0xCD950C), new Color(0xCD950C)),
    new JBColor(new Color(0xFFA500), new Color(0xFFA500)),
    new JBColor(new Color(0xFF7F00), new Color(0xFF7F00)),
    new JBColor(new Color(0xFF7F24), new Color(0xFF7F24)),
    new JBColor(new Color(0xCD6600), new Color(0xCD6600))};
  public static final JBColor[] LIGHT_ORANGE =
    new JBColor[] {new JBColor(new Color(0xFFC594), new Color(0xFFC594)),
                   new JBColor(new Color(0xFFD2A0), new Color(0xFFD2A0)),};

  /**
   * The implementation returned by createGenerator keeps a cursor, so successive calls return
   * successive colors of its pool.
   */
  public interface ColorGenerator {
    Color getColor();
  }

  /**
   * createGenerator sorts groups into light and non-light by whether the constant name starts with
   * "light", so renaming a constant can move its colors to the other set; grayForDarculaBg, for
   * example, counts as non-light.
   */
  public enum ColorGroup {
    orange(ORANGE), red(RED), violet(VIOLET), green(GREEN), yellow(YELLOW),
    brown(BROWN), blue(BLUE), gray(GRAY), grayForDarculaBg(GRAY_FOR_DARCULA_BG),
    light_orange(LIGHT_ORANGE), light_red(LIGHT_RED), light_violet(LIGHT_VIOLET), light_green(LIGHT_GREEN),
    light_yellow(LIGHT_YELLOW), light_brown(LIGHT_BROWN), light_blue(LIGHT_BLUE), light_gray(LIGHT_GRAY);
    /**
     * Holds the palette array itself, and getGroup hands out that same array, so any write through
     * it changes the palette for every later caller.
     */
    private final JBColor[] myGroup;

    ColorGroup(JBColor[] group) {
      myGroup = group;
    }

    public JBColor[] getGroup() {
      return myGroup;
    }
  }

  /**
   * The selection must leave at least one color: with an empty pool the first getColor reaches
   * colors.get(0) and throws IndexOutOfBoundsException. The light flag picks the set, e.g.
   * light=true with a selector accepting only red and light_red keeps just light_red's six colors.
   */
  public static ColorGenerator createGenerator(@NotNull Condition<? super ColorGroup> selector,
                                               @Nullable Convertor<? super JBColor, ? extends JBColor> transformer,
                                               boolean light) {

    // Filtering the enum values keeps declaration order, but that order does not survive the
    // shuffle below.
    final List<ColorGroup> groups = ContainerUtil.filter(ColorGroup.values(), selector);
    final List<Color> colors = new ArrayList<>();
    for (ColorGroup group : groups) {
      final boolean lightName = group.name().startsWith("light");
      // Skips a group whenever its light-ness differs from the flag; the two-sided test equals
      // light != lightName.
      if (light && !lightName || !light && lightName) {
        continue;
      }
      // Arrays.asList gives a fixed-size view over the shared palette array; addAll below copies
      // its references into the pool, so shuffling the pool never reorders the palette.
      List<JBColor> list = Arrays.asList(group.getGroup());
      if (transformer != null) {
        // The transformer is called once per color, here at build time, and its results replace
        // the originals in this group's contribution; getColor never calls it again.
        list = ContainerUtil.map(list, transformer::convert);
      }

      colors.addAll(list);
    }
    // The shuffle uses a default random source, so two generators built with the same arguments
    // normally hand out colors in different orders.
    Collections.shuffle(colors);
    return new ColorGenerator() {
      // Starts at -1 so the first getColor lands on index 0; the cursor belongs to this generator
      // alone.
      private int idx = -1;

      @Override
      public Color getColor() {
        ++idx;
        // Wraps back to the start once the cursor passes the last index; with three colors, calls
        // return indices 0, 1, 2, 0, 1 and so on, so colors repeat after the pool is used up.
        if (idx > colors.size() - 1) {
          idx = 0;
        }
        return colors.get(idx);
      }
    };
  }
}
