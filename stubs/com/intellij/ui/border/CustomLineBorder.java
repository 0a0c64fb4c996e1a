// Stand-in for the host platform's CustomLineBorder: a border with its own width on each side.
package com.intellij.ui.border;

import java.awt.Color;

import javax.swing.border.MatteBorder;

public class CustomLineBorder extends MatteBorder {
  public CustomLineBorder(Color color, int top, int left, int bottom, int right) {
    super(top, left, bottom, right, color);
  }
}
