// Stand-in for the host platform's MergeFunction: decides the type of a merged token, advancing the original lexer over the tokens it takes in.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public interface MergeFunction {
  /**
   * @param type           the type of the first token, over which the lexer has already advanced
   * @param originalLexer the lexer at the token after it
   * @return the type of the merged token
   */
  IElementType merge(IElementType type, Lexer originalLexer);
}
