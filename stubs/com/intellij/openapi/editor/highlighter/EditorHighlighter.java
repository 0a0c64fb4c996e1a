// Stand-in for the host platform's EditorHighlighter: colours an editor's text.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import org.jetbrains.annotations.NotNull;

public interface EditorHighlighter {
  void setColorScheme(@NotNull EditorColorsScheme scheme);

  /** The text to colour; highlighters that keep none ignore it. */
  default void setText(@NotNull CharSequence text) {
  }

  /** The tokens from the one at the offset on; a highlighter without a lexer finds none. */
  default @NotNull HighlighterIterator createIterator(int startOffset) {
    return new com.intellij.openapi.editor.ex.util.LexerEditorHighlighter.TokenIterator(null, "", startOffset);
  }
}
