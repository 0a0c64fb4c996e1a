// Stand-in for the host platform's FontPreferences: the editor font's defaults.
package com.intellij.openapi.editor.colors;

public class FontPreferences {
  public static final int DEFAULT_FONT_SIZE = 13;
}
