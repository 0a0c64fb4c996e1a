// Stand-in for the host platform's LexerEditorHighlighter: an editor highlighter driven by a syntax highlighter's lexer.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import org.jetbrains.annotations.NotNull;

public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private EditorColorsScheme myScheme;
  private CharSequence myText = "";

  public LexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter, @NotNull EditorColorsScheme scheme) {
    myHighlighter = highlighter;
    myScheme = scheme;
  }

  public @NotNull SyntaxHighlighter getSyntaxHighlighter() {
    return myHighlighter;
  }

  @Override
  public void setColorScheme(@NotNull EditorColorsScheme scheme) {
    myScheme = scheme;
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    myText = text;
  }
}
