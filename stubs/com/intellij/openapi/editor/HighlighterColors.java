// Stand-in for the host platform's HighlighterColors: the styles shared by all languages.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public interface HighlighterColors {
  TextAttributesKey BAD_CHARACTER = createTextAttributesKey("BAD_CHARACTER");
}
