// Stand-in for the host platform's DelegateColorScheme: a colour scheme that answers from another scheme, with an editor font size of its own.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Font;

public class DelegateColorScheme implements EditorColorsScheme {
  private EditorColorsScheme myDelegate;
  /**
   * The size is kept here, unlike the platform class, which passes font size calls on to its
   * delegate; -1 means the delegate's plain font size, and getFont resizes every style to that one
   * size.
   */
  private int myEditorFontSize = -1;

  public DelegateColorScheme(@NotNull EditorColorsScheme delegate) {
    myDelegate = delegate;
  }

  public @NotNull EditorColorsScheme getDelegate() {
    return myDelegate;
  }

  public void setDelegate(@NotNull EditorColorsScheme delegate) {
    myDelegate = delegate;
  }

  @Override
  public String getName() {
    return myDelegate.getName();
  }

  @Override
  public Color getColor(ColorKey key) {
    return myDelegate.getColor(key);
  }

  @Override
  public void setColor(ColorKey key, Color color) {
    myDelegate.setColor(key, color);
  }

  @Override
  public Color getDefaultBackground() {
    return myDelegate.getDefaultBackground();
  }

  @Override
  public Color getDefaultForeground() {
    return myDelegate.getDefaultForeground();
  }

  public int getEditorFontSize() {
    return myEditorFontSize < 0 ? myDelegate.getFont(EditorFontType.PLAIN).getSize() : myEditorFontSize;
  }

  public void setEditorFontSize(int fontSize) {
    myEditorFontSize = fontSize;
  }

  @Override
  public Font getFont(EditorFontType key) {
    return myDelegate.getFont(key).deriveFont((float)getEditorFontSize());
  }
}
