// Stand-in for the host platform's ELHostLexer: a markup scanner that can hand back the EL parts of its text as tokens of given types.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public interface ELHostLexer {
  void setElTypes(IElementType elTokenType, IElementType elTokenTypeForAttributes);
}
