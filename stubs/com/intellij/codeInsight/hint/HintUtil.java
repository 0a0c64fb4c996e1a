// Stand-in for the host platform's HintUtil: builds the labels shown in editor hints.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.colors.ColorKey;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class HintUtil {
  public static final ColorKey ERROR_COLOR_KEY = ColorKey.createColorKey("ERROR_HINT", new Color(0xFFDCDC));
  public static final ColorKey INFORMATION_COLOR_KEY = ColorKey.createColorKey("INFORMATION_HINT", new Color(0xF7F7F7));

  private HintUtil() {
  }

  public static JComponent createWarningLabel(String text) {
    return new JLabel(text);
  }

  public static JComponent createErrorLabel(String text) {
    JLabel label = new JLabel(text);
    label.setOpaque(true);
    label.setBackground(getErrorColor());
    return label;
  }

  public static Color getErrorColor() {
    return new Color(0xFFDCDC);
  }

  public static JComponent createInformationLabel(String text) {
    return new JLabel(text);
  }

  public static Color getInformationColor() {
    return new Color(0xF7F7F7);
  }
}
