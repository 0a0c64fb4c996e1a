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
    // A plain label with no warning background, unlike the platform's coloured hint label.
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

  public static HintLabel createLabel(String text, javax.swing.Icon icon, Color color, com.intellij.ui.HintHint hintHint) {
    // hintHint is ignored here, while the platform takes the label's look from it.
    HintLabel label = new HintLabel();
    label.setText(new JLabel(text, icon, JLabel.LEADING));
    label.setBackground(color);
    return label;
  }

  /** A hint's label: shows one component, a plain label or a coloured text with links. */
  public static final class HintLabel extends javax.swing.JPanel {
    private HintLabel() {
      super(new java.awt.BorderLayout());
    }

    public void setText(com.intellij.ui.SimpleColoredComponent colored) {
      setText((JComponent)colored);
    }

    private void setText(JComponent component) {
      removeAll();
      add(component, java.awt.BorderLayout.CENTER);
    }
  }
}
