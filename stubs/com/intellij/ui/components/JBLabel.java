// Stand-in for the host platform's JBLabel: a label with a font colour and size style.
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.UIManager;
import java.awt.Font;

public class JBLabel extends JLabel {
  private UIUtil.FontColor myFontColor = UIUtil.FontColor.NORMAL;
  private UIUtil.ComponentStyle myComponentStyle = UIUtil.ComponentStyle.REGULAR;

  public JBLabel() {
  }

  public JBLabel(@NotNull String text) {
    super(text);
  }

  public JBLabel(@NotNull String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  public JBLabel(@Nullable javax.swing.Icon image) {
    super(image);
  }

  public @NotNull UIUtil.FontColor getFontColor() {
    return myFontColor;
  }

  public void setFontColor(@NotNull UIUtil.FontColor fontColor) {
    myFontColor = fontColor;
    setForeground(fontColor == UIUtil.FontColor.BRIGHTER ? UIManager.getColor("Label.disabledForeground") : UIManager.getColor("Label.foreground"));
  }

  public @NotNull UIUtil.ComponentStyle getComponentStyle() {
    return myComponentStyle;
  }

  public void setComponentStyle(@NotNull UIUtil.ComponentStyle componentStyle) {
    myComponentStyle = componentStyle;
    Font font = getFont();
    if (font == null) return;
    // Sizes come from the current font, so repeated calls compound: SMALL twice turns 13 into 11,
    // then 9; the platform instead sets a fixed font for each style.
    float size = switch (componentStyle) {
      case LARGE -> font.getSize2D() + 2;
      case SMALL -> font.getSize2D() - 2;
      case MINI -> font.getSize2D() - 4;
      default -> font.getSize2D();
    };
    setFont(font.deriveFont(size));
  }

  private javax.swing.JComponent myAnchor;

  public javax.swing.JComponent getAnchor() {
    return myAnchor;
  }

  /**
   * The anchor is only stored; the platform label also takes its preferred size from the anchor.
   */
  public void setAnchor(javax.swing.JComponent anchor) {
    myAnchor = anchor;
  }
}
