// Stand-in for the host platform's TextIcon: an icon showing a short text on a rounded background.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class TextIcon implements Icon {
  private final String myText;
  private final Color myForeground;
  private final Color myBackground;
  private final int myRound;
  private Font myFont;
  private Insets myInsets = new Insets(0, 0, 0, 0);

  public TextIcon(@NotNull String text, @Nullable Color foreground, @Nullable Color background, int round) {
    myText = text;
    myForeground = foreground;
    myBackground = background;
    myRound = round;
    Font font = UIManager.getFont("Label.font");
    myFont = font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
  }

  public @NotNull Font getFont() {
    return myFont;
  }

  public void setFont(@NotNull Font font) {
    myFont = font;
  }

  public @NotNull Insets getInsets() {
    return myInsets;
  }

  public void setInsets(@NotNull Insets insets) {
    myInsets = insets;
  }

  private FontMetrics metrics() {
    Graphics graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
    try {
      return graphics.getFontMetrics(myFont);
    }
    finally {
      graphics.dispose();
    }
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D)g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      if (myBackground != null) {
        g2.setColor(myBackground);
        g2.fillRoundRect(x, y, getIconWidth(), getIconHeight(), myRound, myRound);
      }
      g2.setFont(myFont);
      g2.setColor(myForeground != null ? myForeground : c.getForeground());
      FontMetrics metrics = g2.getFontMetrics();
      g2.drawString(myText, x + myInsets.left, y + myInsets.top + metrics.getAscent());
    }
    finally {
      g2.dispose();
    }
  }

  @Override
  public int getIconWidth() {
    return metrics().stringWidth(myText) + myInsets.left + myInsets.right;
  }

  @Override
  public int getIconHeight() {
    return metrics().getHeight() + myInsets.top + myInsets.bottom;
  }
}
