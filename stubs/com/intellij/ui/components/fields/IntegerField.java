// Stand-in for the host platform's IntegerField: a text field holding a whole number within bounds.
package com.intellij.ui.components.fields;

import javax.swing.JTextField;

public class IntegerField extends JTextField {
  private int myMinValue = Integer.MIN_VALUE;
  private int myMaxValue = Integer.MAX_VALUE;

  public IntegerField() {
  }

  public void setMinValue(int minValue) {
    myMinValue = minValue;
  }

  public void setMaxValue(int maxValue) {
    myMaxValue = maxValue;
  }

  /**
   * The number in the field, kept within the bounds; the lower bound (or 0) when the text is no number.
   */
  public int getValue() {
    try {
      return Math.max(myMinValue, Math.min(myMaxValue, Integer.parseInt(getText().trim())));
    }
    catch (NumberFormatException e) {
      return Math.max(myMinValue, Math.min(myMaxValue, 0));
    }
  }

  public void setValue(int value) {
    setText(String.valueOf(value));
  }
}
