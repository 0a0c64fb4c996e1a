// Stand-in for the host platform's HintUtil: builds the labels shown in editor hints.
package com.intellij.codeInsight.hint;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class HintUtil {
  private HintUtil() {
  }

  public static JComponent createWarningLabel(String text) {
    return new JLabel(text);
  }
}
