// Stand-in for the host platform's SemanticEditorPosition (com.intellij.psi.impl.source.codeStyle): only its syntax element type.
package com.intellij.psi.impl.source.codeStyle;

public class SemanticEditorPosition {
  public interface SyntaxElement {
  }
}
