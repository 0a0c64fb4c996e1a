// Stand-in for the host platform's SimpleTextAttributes: the style and colour of a text fragment.
package com.intellij.ui;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final int STYLE_BOLD = Font.BOLD;
  public static final int STYLE_ITALIC = Font.ITALIC;

  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
  /**
   * This is a fixed Color.GRAY; the platform takes the theme's inactive text colour.
   */
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);
  /**
   * The platform's link style is underlined, but this one is plain and the same as
   * LINK_PLAIN_ATTRIBUTES.
   */
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.BLUE);
  public static final SimpleTextAttributes LINK_PLAIN_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.BLUE);
  public static final SimpleTextAttributes REGULAR_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, null);
  public static final SimpleTextAttributes GRAYED_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
  /** Grey text in a smaller font; the plain painting here draws it at the usual size. */
  public static final SimpleTextAttributes GRAYED_SMALL_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);

  private final int myStyle;
  private final Color myFgColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    myStyle = style;
    myFgColor = fgColor;
  }

  public int getStyle() {
    return myStyle;
  }

  public int getFontStyle() {
    return myStyle & (Font.BOLD | Font.ITALIC);
  }

  public Color getFgColor() {
    return myFgColor;
  }

  public TextAttributes toTextAttributes() {
    return new TextAttributes(myFgColor, null, myStyle);
  }

  public static SimpleTextAttributes fromTextAttributes(TextAttributes attributes) {
    if (attributes == null) return REGULAR_ATTRIBUTES;
    return new SimpleTextAttributes(attributes.getFontType(), attributes.getForegroundColor());
  }
}
