// Stand-in for the host platform's SeparatorComponent: a one-pixel line across a panel.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class SeparatorComponent extends JComponent {
  private final int myVGap;
  private final Color myColor;
  private final SeparatorOrientation myOrientation;

  /**
   * shadowColor is ignored here; the platform class draws a second line in that colour just below
   * the first.
   */
  public SeparatorComponent(int aVerticalGap, @NotNull Color color, @Nullable Color shadowColor) {
    myVGap = aVerticalGap;
    myColor = color;
    myOrientation = SeparatorOrientation.HORIZONTAL;
  }

  public SeparatorComponent(@NotNull Color color, @NotNull SeparatorOrientation orientation) {
    myVGap = 0;
    myColor = color;
    myOrientation = orientation;
  }

  @Override
  public Dimension getPreferredSize() {
    return myOrientation == SeparatorOrientation.HORIZONTAL ? new Dimension(0, 1 + 2 * myVGap) : new Dimension(1, 0);
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(myColor);
    if (myOrientation == SeparatorOrientation.HORIZONTAL) g.drawLine(0, myVGap, getWidth(), myVGap);
    else g.drawLine(0, 0, 0, getHeight());
  }
}
