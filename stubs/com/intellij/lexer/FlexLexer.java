// Stand-in for the host platform's FlexLexer: the interface of generated (JFlex) scanners that FlexAdapter drives.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

public interface FlexLexer {
  void yybegin(int state);

  int yystate();

  int getTokenStart();

  int getTokenEnd();

  /**
   * @return the next token, or null at the end of the text
   */
  IElementType advance() throws IOException;

  void reset(CharSequence buf, int start, int end, int initialState);
}
