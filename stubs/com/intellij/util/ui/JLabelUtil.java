// Stand-in for the host platform's JLabelUtil: helpers for labels.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;

public final class JLabelUtil {
  private JLabelUtil() {
  }

  /** A text too long for the label is cut (the Swing label does so itself). */
  public static void setTrimOverflow(@NotNull JLabel label, boolean trim) {
    label.putClientProperty("JLabel.trimOverflow", trim);
  }
}
