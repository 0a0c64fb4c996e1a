// Stand-in for the host platform's EditorColorsScheme: a colour scheme: colours by key, falling back to the key defaults.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public interface EditorColorsScheme {
  String DEFAULT_SCHEME_NAME = "Default";

  String getName();

  Color getColor(ColorKey key);

  void setColor(ColorKey key, Color color);

  default Color getDefaultBackground() {
    return Color.WHITE;
  }

  default Color getDefaultForeground() {
    return Color.BLACK;
  }

  /** The console font: the editor font's family and size, with plain line spacing. */
  default String getConsoleFontName() {
    return getFont(EditorFontType.PLAIN).getFamily();
  }

  default int getConsoleFontSize() {
    return getFont(EditorFontType.PLAIN).getSize();
  }

  default float getConsoleLineSpacing() {
    return 1.0f;
  }

  /**
   * The editor font: a plain monospaced font.
   */
  default java.awt.Font getFont(EditorFontType key) {
    return new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12);
  }

  /**
   * The text attributes of a key; no scheme stores any here, so every key has plain attributes.
   */
  default com.intellij.openapi.editor.markup.TextAttributes getAttributes(TextAttributesKey key) {
    return new com.intellij.openapi.editor.markup.TextAttributes();
  }

  /** The family of the editor font. */
  default String getEditorFontName() {
    return getFont(EditorFontType.PLAIN).getFamily();
  }
}
