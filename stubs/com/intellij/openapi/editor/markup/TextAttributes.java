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

  private EffectType myEffectType;
  private Color myEffectColor;

  public EffectType getEffectType() {
    return myEffectType;
  }

  public void setEffectType(EffectType effectType) {
    myEffectType = effectType;
  }

  public Color getEffectColor() {
    return myEffectColor;
  }

  public void setEffectColor(Color effectColor) {
    myEffectColor = effectColor;
  }

  /** The attributes' effects as a value: the effect type with its colour, when there is one. */
  public AttributesFlyweight getFlyweight() {
    java.util.Map<EffectType, Color> effects = new java.util.EnumMap<>(EffectType.class);
    if (myEffectType != null && myEffectColor != null) effects.put(myEffectType, myEffectColor);
    return new AttributesFlyweight(effects);
  }

  public int getFontType() {
    return myFontType;
  }

  public void setFontType(int fontType) {
    myFontType = fontType;
  }

  /**
   * Only the font type and the two colours are compared, so attributes that differ only in effect
   * type or effect colour are equal here, unlike the platform, whose comparison covers the effects
   * too.
   */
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
