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
}
