// Stand-in for the host platform's HighlighterLayer: the layer a highlighter is drawn on.
package com.intellij.openapi.editor.markup;

public final class HighlighterLayer {
  public static final int ADDITIONAL_SYNTAX = 3000;

  private HighlighterLayer() {
  }
}
