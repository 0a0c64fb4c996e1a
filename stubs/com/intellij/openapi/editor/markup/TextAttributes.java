// Stand-in for the host platform's TextAttributes: foreground, background and font style of a text run.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

public class TextAttributes {
  private Color myForegroundColor;
  private Color myBackgroundColor;
  private int myFontType = Font.PLAIN;

  public TextAttributes() {
  }

  public TextAttributes(Color foregroundColor, Color backgroundColor, int fontType) {
    myForegroundColor = foregroundColor;
    myBackgroundColor = backgroundColor;
    myFontType = fontType;
  }

  public Color getForegroundColor() {
    return myForegroundColor;
  }

  public void setForegroundColor(Color color) {
    myForegroundColor = color;
  }

  public Color getBackgroundColor() {
    return myBackgroundColor;
  }

  public void setBackgroundColor(Color color) {
    myBackgroundColor = color;
  }

  public int getFontType() {
    return myFontType;
  }

  public void setFontType(int fontType) {
    myFontType = fontType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TextAttributes that)) return false;
    return myFontType == that.myFontType &&
           Objects.equals(myForegroundColor, that.myForegroundColor) &&
           Objects.equals(myBackgroundColor, that.myBackgroundColor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myForegroundColor, myBackgroundColor, myFontType);
  }
}
