// Stand-in for the host platform's JavaLikeLangLineIndentProvider (com.intellij.psi.impl.source.codeStyle.lineIndent): token mapping only, no indent engine.
package com.intellij.psi.impl.source.codeStyle.lineIndent;

import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider;
import com.intellij.psi.impl.source.codeStyle.SemanticEditorPosition;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * The host's class computes indents from the mapped elements; this stub implements no
 * LineIndentProvider method.
 */
public abstract class JavaLikeLangLineIndentProvider implements LineIndentProvider {
  public enum JavaLikeElement implements SemanticEditorPosition.SyntaxElement {
    Whitespace, Semicolon, BlockOpeningBrace, BlockClosingBrace, ArrayOpeningBracket, ArrayClosingBracket,
    RightParenthesis, LeftParenthesis, Colon, SwitchCase, SwitchDefault, ElseKeyword, IfKeyword, ForKeyword,
    DoKeyword, BlockComment, DocBlockStart, DocBlockEnd, LineComment, Comma
  }

  protected abstract SemanticEditorPosition.SyntaxElement mapType(@NotNull IElementType tokenType);
}
