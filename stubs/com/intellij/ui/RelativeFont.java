// Stand-in for the host platform's RelativeFont: a font style applied to a component relative to its current font.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Font;

public final class RelativeFont {
  public static final RelativeFont PLAIN = new RelativeFont(Font.PLAIN);
  public static final RelativeFont BOLD = new RelativeFont(Font.BOLD);
  public static final RelativeFont ITALIC = new RelativeFont(Font.ITALIC);

  private final int myStyle;

  private RelativeFont(int style) {
    myStyle = style;
  }

  public <T extends Component> @NotNull T install(@NotNull T component) {
    Font font = component.getFont();
    if (font != null) component.setFont(font.deriveFont(myStyle));
    return component;
  }
}
