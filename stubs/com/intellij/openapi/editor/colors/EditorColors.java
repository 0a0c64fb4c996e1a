// Stand-in for the host platform's EditorColors: keys of the editor's own colors and styles.
package com.intellij.openapi.editor.colors;

public interface EditorColors {
  TextAttributesKey INJECTED_LANGUAGE_FRAGMENT = TextAttributesKey.createTextAttributesKey("INJECTED_LANGUAGE_FRAGMENT");
}
