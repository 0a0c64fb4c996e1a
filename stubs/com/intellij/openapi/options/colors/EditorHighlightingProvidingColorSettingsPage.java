// Stand-in for the host platform's EditorHighlightingProvidingColorSettingsPage: a color settings page whose demo is coloured by its own editor highlighter.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;

public interface EditorHighlightingProvidingColorSettingsPage extends ColorSettingsPage {
  EditorHighlighter createEditorHighlighter(EditorColorsScheme scheme);
}
