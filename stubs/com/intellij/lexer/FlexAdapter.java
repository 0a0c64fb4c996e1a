// Stand-in for the host platform's FlexAdapter: a Lexer over a FlexLexer scanner, scanning one token ahead on demand.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public class FlexAdapter extends LexerBase {
  private final FlexLexer myFlex;
  private IElementType myTokenType;
  private CharSequence myText;
  private int myTokenStart;
  private int myTokenEnd;
  private int myBufferEnd;
  private int myState;

  public FlexAdapter(@NotNull FlexLexer flex) {
    myFlex = flex;
  }

  public FlexLexer getFlex() {
    return myFlex;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myTokenStart = myTokenEnd = startOffset;
    myBufferEnd = endOffset;
    myFlex.reset(myText, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myTokenEnd;
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myText;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }

  protected void locateToken() {
    if (myTokenType != null) return;
    myTokenStart = myTokenEnd;
    myState = myFlex.yystate();
    try {
      myTokenType = myFlex.advance();
      myTokenEnd = myTokenType == null ? myTokenStart : myFlex.getTokenEnd();
    }
    catch (IOException e) {
      // A scanner IOException is rethrown unchecked here; the platform's FlexAdapter catches
      // scanner failures and gives the rest of the buffer as one bad-character token.
      throw new RuntimeException(e);
    }
  }
}
