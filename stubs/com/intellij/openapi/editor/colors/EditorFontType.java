// Stand-in for the host platform's EditorFontType: the editor font styles.
package com.intellij.openapi.editor.colors;

public enum EditorFontType {
  PLAIN,
  CONSOLE_PLAIN
}
