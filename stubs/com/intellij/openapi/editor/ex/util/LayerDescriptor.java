// Stand-in for the host platform's LayerDescriptor: the highlighter of one layer of a layered highlighter.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import org.jetbrains.annotations.NotNull;

public class LayerDescriptor {
  private final SyntaxHighlighter myLayerHighlighter;
  private final String myTokenSeparator;

  public LayerDescriptor(@NotNull SyntaxHighlighter layerHighlighter, @NotNull String tokenSeparator) {
    myLayerHighlighter = layerHighlighter;
    myTokenSeparator = tokenSeparator;
  }

  public @NotNull SyntaxHighlighter getLayerHighlighter() {
    return myLayerHighlighter;
  }

  public @NotNull String getTokenSeparator() {
    return myTokenSeparator;
  }
}
