// Stand-in for the host platform's LayeredLexerEditorHighlighter: a highlighter whose tokens of some types are highlighted by other layers.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores layers by token type but never uses them: the text is ignored and its iterator finds no
 * tokens, unlike the platform's highlighter, which lexes the text.
 */
public class LayeredLexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private EditorColorsScheme myScheme;
  private final Map<IElementType, LayerDescriptor> myLayers = new HashMap<>();

  public LayeredLexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter, @NotNull EditorColorsScheme scheme) {
    myHighlighter = highlighter;
    myScheme = scheme;
  }

  public void registerLayer(@NotNull IElementType tokenType, @NotNull LayerDescriptor layer) {
    myLayers.put(tokenType, layer);
  }

  @Override
  public void setColorScheme(@NotNull EditorColorsScheme scheme) {
    myScheme = scheme;
  }
}
